/*
 * Declares a serializable sealed message hierarchy whose only concrete leaf initializes the
 * payment feature with two integer codes.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class ReaderMessage {
  @Serializable
  public sealed class ReaderInput : ReaderMessage() {

    @Serializable
    public sealed class PaymentFeatureMessage : ReaderInput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.InitializePaymentFeature")
      public data class InitializePaymentFeature(
        val mcc: Int,
        val currencyCode: Int
      ) : PaymentFeatureMessage()
    }
  }
}
