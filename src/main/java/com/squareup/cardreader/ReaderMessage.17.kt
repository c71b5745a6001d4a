/*
 * Defines the serializable set of input messages sent to a reader, split into system-feature and
 * tamper-feature groups under one sealed root. Most concrete messages are parameterless objects,
 * and only SetFeatureFlags carries data. Each explicit SerialName string becomes the type
 * discriminator, so a Kotlin rename keeps the wire format only while that string stays unchanged.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx.serialization find every subclass at compile time, so polymorphic
 * encoding needs no manual module registration.
 */
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderInput : ReaderMessage() {

    /**
     * These names use a package prefix that differs from this file's package, and they must match
     * whatever the other side decodes.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SystemFeatureMessage")
    sealed class SystemFeatureMessage : ReaderInput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SystemFeatureMessage.InitializeSystemFeature")
      object InitializeSystemFeature : SystemFeatureMessage()

      /**
       * Tells Reader to turn on or off features.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SystemFeatureMessage.SetFeatureFlags")
      data class SetFeatureFlags(val featureFlags: List<ReaderFeatureFlag>) : SystemFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.SystemFeatureMessage.RequestSystemInfo")
      object RequestSystemInfo : SystemFeatureMessage()
    }

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.TamperFeatureMessage")
    sealed class TamperFeatureMessage : ReaderInput() {
      /**
       * An object encodes as its discriminator alone, with no fields.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.TamperFeatureMessage.InitializeTamperFeature")
      object InitializeTamperFeature : TamperFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.TamperFeatureMessage.RequestTamperStatus")
      object RequestTamperStatus : TamperFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.TamperFeatureMessage.RequestTamperData")
      object RequestTamperData : TamperFeatureMessage()

      /**
       * Will clear the flagged status on the reader if any.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.TamperFeatureMessage.ClearFlaggedStatus")
      object ClearFlaggedStatus : TamperFeatureMessage()
    }
  }
}
