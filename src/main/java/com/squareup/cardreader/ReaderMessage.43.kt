/*
 * Declares a serializable sealed hierarchy of reader messages, with one payment result pairing a
 * CrPaymentResult and a ReaderInput.PaymentFeatureMessage.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrPaymentResult
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {
      @Serializable
      data class PaymentFeatureResult(
        val result: CrPaymentResult,
        val message: ReaderInput.PaymentFeatureMessage
      ) : PaymentFeatureOutput()
    }
  }
}
