/*
 * Declares a sealed, serializable hierarchy of reader messages, with payment inputs nested under
 * ReaderInput. The explicit serial names on the leaf messages fix the encoded type names apart
 * from the Kotlin package.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed and serializable lets kotlinx.serialization encode any subclass polymorphically,
 * recording its serial name as the type discriminator.
 */
@Serializable
sealed class ReaderMessage {

  /**
   * Each nested subclass must also be serializable to be part of this sealed serializer.
   */
  @Serializable
  sealed class ReaderInput : ReaderMessage() {

    /**
     * ReaderInput messages for payment features.
     */
    @Serializable
    sealed class PaymentFeatureMessage : ReaderInput() {
      /**
       * Starts a TMN payment interaction of the given [requestType] for [amountAuthorized].
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartTmnPaymentInteraction")
      data class StartTmnPaymentInteraction(
          val requestType: TmnRequestType,
          val transactionId: String,
          val brandId: TmnBrandId,
          val amountAuthorized: Long
      ) : PaymentFeatureMessage()

      /**
       * Cancels an ongoing payment.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.CancelPayment")
      object CancelPayment : PaymentFeatureMessage()
    }
  }
}
