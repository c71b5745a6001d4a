package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so subclasses decode polymorphically without registration.
 */
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    // Serial names keep the reader API's fully qualified names rather than this package's.
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput")
    sealed class PaymentFeatureOutput : ReaderOutput() {

      /**
       * The serial name fixes the type tag, so renaming or moving this object leaves its encoding
       * unchanged.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnTmnWriteNotify")
      object OnTmnWriteNotify : PaymentFeatureOutput()
    }
  }
}
