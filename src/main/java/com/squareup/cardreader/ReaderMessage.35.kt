/*
 * Defines a sealed, serializable hierarchy of reader output messages for core dump handling, so
 * kotlinx.serialization can encode and decode each leaf polymorphically.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable messages describing reader outputs.
 */
@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    sealed class CoreDumpFeatureOutput : ReaderOutput() {
      /**
       * Each explicit SerialName is the type discriminator written into encoded data, so renaming
       * it breaks decoding of previously encoded messages.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCoreDumpTriggered")
      data class OnCoreDumpTriggered(val wasTriggered: Boolean) : CoreDumpFeatureOutput()

      /**
       * The result stays a raw Int, so any integer decodes without validation.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCheckForCoreDump")
      data class OnCheckForCoreDump(
        val crCoredumpResultSwigValue: Int,
      ) : CoreDumpFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnRetrieveCoreDump")
      data class OnRetrieveCoreDump(
        val crCoredumpResultSwigValue: Int,
      ) : CoreDumpFeatureOutput()
    }

  }

}
