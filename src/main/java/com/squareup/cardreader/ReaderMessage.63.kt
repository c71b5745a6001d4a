/*
 * Defines a sealed, serializable hierarchy of messages a card reader emits, grouped by feature, so
 * kotlinx.serialization can encode each output polymorphically with a type discriminator.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrTamperStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    /**
     * Serialized data records the SerialName string as the type, not the Kotlin class name, so
     * changing that string breaks decoding of data written earlier.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.TamperFeatureOutput")
    sealed class TamperFeatureOutput : ReaderOutput() {

      /**
       * Reports the reader's tamper state as a CrTamperStatus value.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.TamperFeatureOutput.OnTamperStatus")
      data class OnTamperStatus(
        val tamperStatus: CrTamperStatus
      ) : TamperFeatureOutput()

      /**
       * Carries raw tamper bytes as an array.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.TamperFeatureOutput.OnTamperData")
      data class OnTamperData(
        val tamperData: ByteArray
      ) : TamperFeatureOutput()
    }

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.UserInteractionFeatureOutput")
    sealed class UserInteractionFeatureOutput : ReaderOutput()
  }

}
