/*
 * Defines a serializable sealed hierarchy of reader messages, in which payment feature output
 * carries a payment result together with a payment feature input message.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrPaymentResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {
      /**
       * The explicit serial name sets the type discriminator written for this subclass, so encoded
       * messages don't depend on this class's own package or name.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.PaymentFeatureResult")
      class PaymentFeatureResult(
        val result: CrPaymentResult,
        val message: ReaderInput.PaymentFeatureMessage
      ) : PaymentFeatureOutput()
    }
  }

}
