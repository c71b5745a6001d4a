package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  /**
   * Base class for reader output.
   */
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    /**
     * ON_*
     * Output indicating a change in payment feature state.
     */
    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {
      /**
       * ON_SWIPE_PASSTHROUGH
       * Signals that the reader has passed data through to the host.
       *
       * @param data Raw data passed through from the reader.
       * @param cardDescription Description of the card.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnSwipePassthrough")
      data class OnSwipePassthrough(
        val data: ByteArray, val cardDescription: CardDescription
      ) : PaymentFeatureOutput()

      /**
       * The serial name is written into encoded messages to identify this type, so changing it
       * stops existing payloads decoding as this class.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnCardholderNameReceived")
      data class OnCardholderNameReceived(val cardDescription: CardDescription) : PaymentFeatureOutput()
    }
  }
}
