/*
 * Defines the serializable messages sent to the reader, where payment-feature inputs select an EMV
 * application, pass ARPC bytes or check card presence; each SerialName fixes the polymorphic type
 * name independently of the Kotlin package.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Used for transmitting messages to and from the reader. */
@Serializable
@Suppress("EXPERIMENTAL_API_USAGE")
sealed class ReaderMessage {

  /**
   * All messages to the reader extend this class.
   */
  @Serializable
  sealed class ReaderInput : ReaderMessage() {

    /**
     * Being sealed, its subclasses are registered for polymorphic serialization automatically.
     */
    @Serializable
    sealed class PaymentFeatureMessage : ReaderInput() {
      /**
       * The EmvApplication type must itself be serializable.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectApplication")
      data class SelectApplication(val application: EmvApplication) : PaymentFeatureMessage()

      /**
       * The ARPC payload is passed as raw bytes.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.ProcessARPC")
      data class ProcessARPC(val data: ByteArray) : PaymentFeatureMessage()

      /**
       * Carries no fields, so only its type name is serialized.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.CheckCardPresence")
      object CheckCardPresence : PaymentFeatureMessage()
    }

  }

}
