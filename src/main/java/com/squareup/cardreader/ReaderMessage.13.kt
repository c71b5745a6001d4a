/*
 * Models card reader messages as a sealed kotlinx.serialization hierarchy, whose payment inputs
 * toggle swipe passthrough or send a powerup hint with a timeout in seconds.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  /** Messages sent _to_ the reader. */
  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    /** Payment reader messages. Subclass of [ReaderInput] */
    @Serializable
    sealed class PaymentFeatureMessage : ReaderInput() {
      /**
       * Turns swipe passthrough on or off.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.EnableSwipePassthrough")
      data class EnableSwipePassthrough(val enable: Boolean) : PaymentFeatureMessage()

      /**
       * Sends a powerup hint with a timeout to the reader.
       *
       * @param timeoutSeconds the timeout in seconds
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.PaymentFeatureMessage.SendReaderPowerupHint")
      data class SendReaderPowerupHint(val timeoutSeconds: Int) : PaymentFeatureMessage()
    }
  }
}
