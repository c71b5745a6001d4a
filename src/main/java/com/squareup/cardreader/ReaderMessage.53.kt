package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    /**
     * OnTmnWriteNotify carries no fields, and decoding it always yields the single object
     * instance.
     */
    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {

      /**
       * Notify [TmnMessage] change and its appropriate labels.
       * @param[displayMessage] the display [TmnMessage]
       * @param[balance] funds label on the [TmnMessage].
       * @param[amount] order total amount label on the [TmnMessage].
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnDisplayRequest")
      data class OnDisplayRequest(
        val displayMessage: TmnMessage,
        val amount: String,
        val balance: String
      ) : PaymentFeatureOutput()

      /**
       * Notify [TmnAudio] sound to be played.
       * @param[audioMessage] the [TmnAudio] audio message.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnAudioRequest")
      data class OnAudioRequest(
        val audioMessage: TmnAudio
      ) : PaymentFeatureOutput()

      /**
       * Notify a TMN write.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnTmnWriteNotify")
      object OnTmnWriteNotify : PaymentFeatureOutput()
    }
  }
}
