package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serialization code for these messages is generated from the @Serializable annotations.
@Serializable
public sealed class ReaderMessage {

  /** Messages output by the card reader. */
  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {

    /** Output messages of the payment feature. */
    @Serializable
    public sealed class PaymentFeatureOutput : ReaderOutput() {

      /** Authorization request for a contactless EMV card. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnContactlessEmvAuthRequest")
      public data class OnContactlessEmvAuthRequest(
        val data: ByteArray,
        val cardPresenceRequired: Boolean,
        val cardDescription: CardDescription
      ) : PaymentFeatureOutput()

      /**
       * The SerialName string, not the class name, identifies this message on the wire. Changing
       * it breaks decoding between peers. Data class equality compares the ByteArray by reference,
       * not by content.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnTmnAuthRequest")
      public data class OnTmnAuthRequest(val data: ByteArray) : PaymentFeatureOutput()
    }
  }
}
