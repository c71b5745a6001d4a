/*
 * Declares card-reader input messages as a sealed, kotlinx-serializable hierarchy, with
 * ReaderInput grouping them into firmware-update and payment families. Each concrete message has a
 * SerialName that becomes its type discriminator when serialized polymorphically, so a Kotlin
 * rename leaves the encoded form unchanged while the string stays. Empty companion objects let
 * extensions be declared on each type's companion.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  companion object {}

  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    companion object {}

    // Serial names live under com.squareup.sdk.reader.api, not this class's package.
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage")
    sealed class FirmwareUpdateFeatureMessage : ReaderInput()  {
      companion object {}

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.InitializeFirmwareUpdateFeature")
      object InitializeFirmwareUpdateFeature : FirmwareUpdateFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.RequestManifest")
      object RequestManifest : FirmwareUpdateFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.Update")
      data class Update(
        val header: ByteArray,
        val encryptedData: ByteArray,
        val blockIndexTableBytes: ByteArray
      ) : FirmwareUpdateFeatureMessage() {
        companion object {}
      }

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.FirmwareUpdateFeatureMessage.PauseUpdates")
      object PauseUpdates : FirmwareUpdateFeatureMessage()
    }

    /**
     * Without a SerialName, this class's serial name defaults to its fully qualified name under
     * com.squareup.cardreader.
     */
    @Serializable
    sealed class PaymentFeatureMessage : ReaderInput() {
      companion object {}
    }
  }
}
