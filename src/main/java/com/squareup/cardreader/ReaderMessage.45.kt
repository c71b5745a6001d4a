/*
 * Defines a sealed, serializable message hierarchy in which payment feature outputs report changes
 * in card presence, or a card action paired with a standard payment message.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {
      /**
       * The explicit serial name is the type discriminator kotlinx.serialization writes for
       * polymorphic encoding, so changing it would break decoding of messages that were already
       * encoded.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnCardPresenceChanged")
      data class OnCardPresenceChanged(
        val present: Boolean,
        val willContinuePayment: Boolean,
      ) : PaymentFeatureOutput()

      /**
       * Indicates the user should take an action with the card.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnCardActionRequired")
      data class OnCardActionRequired(
        val cardAction: CardAction,
        val stdMsg: StandardPaymentMessage,
      ) : PaymentFeatureOutput()

    }

  }
}
