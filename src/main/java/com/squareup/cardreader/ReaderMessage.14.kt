/*
 * Declares a sealed, kotlinx-serializable hierarchy of reader messages whose leaf types are
 * payment-feature inputs, so polymorphic serialization can only produce the listed subclasses.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderInput : ReaderMessage() {

    /**
     * Explicit serial names fix the type discriminator written into encoded messages, so it stays
     * the same even though it differs from this Kotlin package.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage")
    sealed class PaymentFeatureMessage : ReaderInput() {
      /**
       * Objects carry no fields, so only the discriminator identifies them when serialized.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.CancelPayment")
      object CancelPayment : PaymentFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.CheckCardPresence")
      object CheckCardPresence : PaymentFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectAccountType")
      data class SelectAccountType(val accountType: PaymentAccountType) : PaymentFeatureMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.TmnSendBytesToReader")
      data class TmnSendBytesToReader(val tmnBytes: ByteArray) : PaymentFeatureMessage()
    }
  }
}
