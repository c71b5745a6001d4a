/*
 * Declares a serializable sealed hierarchy of card reader messages; its one concrete event reports
 * inbound and outbound comms rates, each as an integer and a string.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx.serialization encode any subclass polymorphically through this base
 * type.
 */
@Serializable
public sealed class ReaderMessage {
  /**
   * Events for [ReaderOutput] messages.
   */
  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {
    /**
     * Events for [AudioBackendOutput] messages.
     */
    @Serializable
    public sealed class AudioBackendOutput : ReaderOutput() {
      /**
       * The explicit SerialName fixes this event's type discriminator, so renaming or moving the
       * Kotlin class leaves its serialized form unchanged.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.OnCommsRateUpdated")
      public data class OnCommsRateUpdated(
        public val inCommsRate: Int,
        public val inCommsRateValue: String,
        public val outCommsRate: Int,
        public val outCommsRateValue: String
      ) : AudioBackendOutput()

    }
  }

}
