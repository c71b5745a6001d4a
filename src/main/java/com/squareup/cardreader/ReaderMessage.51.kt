/*
 * Declares a serializable sealed hierarchy of reader messages, down to a payment output carrying a
 * transaction ID and raw TMN bytes.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    /**
     * The leaf's explicit SerialName sets its polymorphic type name when serialized, so that name
     * does not follow this Kotlin package.
     */
    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput() {
      /** Carries a TMN payload for the given transaction. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnTmnDataToTmn")
      data class OnTmnDataToTmn(
        val transactionId: String,
        val data: ByteArray,
      ) : PaymentFeatureOutput()
    }
  }
}
