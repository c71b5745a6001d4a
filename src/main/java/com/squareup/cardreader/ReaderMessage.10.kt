/*
 * Models messages to a card reader as nested sealed serializable classes; the only concrete one
 * starts an EMV payment and carries the amount, the transaction type, a date-time split into
 * fields, and a millisecond value.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrPaymentTransactionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed subclasses are encoded polymorphically, with each class's serial name as its type tag;
 * StartEmvPaymentInteraction fixes that name by hand, so moving or renaming the class keeps the
 * tag, but changing the string stops existing encoded messages from decoding.
 */
@Serializable
sealed class ReaderMessage {

  @Serializable sealed class ReaderInput : ReaderMessage() {
    @Serializable sealed class PaymentFeatureMessage : ReaderInput() {
      /**
       * JVM-visible representation of a PaymentFeature API call.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartEmvPaymentInteraction")
      data class StartEmvPaymentInteraction(
        val amountAuthorized: Long,
        val transactionType: CrPaymentTransactionType,
        val year: Int,
        val month: Int,
        val day: Int,
        val hour: Int,
        val minute: Int,
        val second: Int,
        val timeMillis: Long
      ) : PaymentFeatureMessage()
    }
  }
}
