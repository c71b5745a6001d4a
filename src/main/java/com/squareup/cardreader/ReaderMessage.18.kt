/*
 * Defines the serializable sealed hierarchy of commands sent to the reader, grouped into feature
 * families under ReaderInput. Each concrete command is a stateless object. The feature types and
 * commands carry fixed SerialName strings, so polymorphic encoding writes those names as type
 * discriminators instead of the Kotlin class names.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx.serialization list every subtype at compile time for polymorphic
 * encoding.
 */
@Serializable
sealed class ReaderMessage {

  //
  // Commands send to the reader (ReaderInputs).
  //
  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    // User interaction feature commands.
    @Serializable @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.UserInteractionFeatureMessage")
    sealed class UserInteractionFeatureMessage : ReaderInput() {
      /**
       * As an object with no properties, it encodes as its discriminator alone, and decoding
       * returns the same singleton.
       */
      @Serializable @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.UserInteractionFeatureMessage.InitializeUserInteractionFeature")
      object InitializeUserInteractionFeature : UserInteractionFeatureMessage()
      @Serializable @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.UserInteractionFeatureMessage.Identify")
      object Identify : UserInteractionFeatureMessage()
    }

    // Secure Touch feature commands
    @Serializable @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureTouchFeatureMessage")
    sealed class SecureTouchFeatureMessage : ReaderInput() {
      /**
       * This is the only Secure Touch command shown, so a when over this type needs just this one
       * branch.
       */
      @Serializable @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SecureTouchFeatureMessage.InitializeSecureTouchFeature")
      object InitializeSecureTouchFeature : SecureTouchFeatureMessage()
    }

    // X2 system feature commands; this type has no subtypes.
    @Serializable @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.X2SystemFeatureMessage")
    sealed class X2SystemFeatureMessage : ReaderInput()

  }
}
