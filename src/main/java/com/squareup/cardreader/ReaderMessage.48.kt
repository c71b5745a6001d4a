/*
 * Defines a serializable sealed hierarchy of payment messages from a card reader, so
 * kotlinx.serialization can encode each output polymorphically with a type discriminator.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrPaymentCardAction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class ReaderMessage {

  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    public sealed class PaymentFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnPaymentComplete")
      public data class OnPaymentComplete(
        val data: ByteArray,
        val paymentResult: PaymentResult,
        val approvedOffline: Boolean,
        val cardDescription: CardDescription?,
        val stdMsg: StandardPaymentMessage,
        val paymentTimingsArray: Array<PaymentTiming>,
        val cardAction: CrPaymentCardAction
      ) : PaymentFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnEmvAuthRequest")
      public data class OnEmvAuthRequest(
        val data: ByteArray,
        val cardPresenceRequired: Boolean,
        val cardDescription: CardDescription
      ) : PaymentFeatureOutput() {
        public companion object
      }
    }

  }

}
