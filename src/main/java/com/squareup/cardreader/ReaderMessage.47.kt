/*
 * Defines a serializable sealed message tree whose only concrete output is a completed payment
 * carrying raw bytes, an outcome, card details, timings and a card action.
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

      /**
       * Data-class equality and hashing compare data and paymentTimingsArray by reference, not by
       * content.
       */
      @Serializable
      public data class OnPaymentComplete(
        val data: ByteArray,
        val paymentResult: PaymentResult,
        val approvedOffline: Boolean,
        val cardDescription: CardDescription?,
        val stdMsg: StandardPaymentMessage,
        val paymentTimingsArray: Array<PaymentTiming>,
        val cardAction: CrPaymentCardAction,
      ) : PaymentFeatureOutput() {

        /**
         * The explicit serial name fixes the descriptor name apart from the Kotlin package;
         * constants encode by name, so renaming one changes the wire form.
         */
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnPaymentComplete.PaymentResult")
        public enum class PaymentResult {
          Terminated,
          SuccessIccApprove,
          SuccessIccApproveWithSignature,
          FailureIccDecline,
          FailureIccReverse,
          SuccessMagstripe,
          SuccessMagstripeSchemeFallback,
          SuccessMagstripeTechnicalFallback,
          TimedOut,
        }
      }
    }
  }
}
