/*
 * Defines the serializable hierarchy of card reader messages, with outputs grouped by feature
 * under ReaderOutput. Each serialized group and case sets an explicit SerialName, so polymorphic
 * output tags it with that string instead of the Kotlin class name.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput")
    sealed class SecureSessionFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnPinRequested")
      data class OnPinRequested(
        val canSkip: Boolean,
        val cardDescription: CardDescription,
        val finalPinAttempt: Boolean
      ) : SecureSessionFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionInvalid")
      object OnSecureSessionInvalid : SecureSessionFeatureOutput()
    }

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureTouchFeatureOutput")
    sealed class SecureTouchFeatureOutput private constructor(): ReaderOutput() {

    }
  }
}
