/*
 * Defines a kotlinx.serialization sealed hierarchy of reader output messages, so polymorphic
 * encoding tags each object with its class's serial name.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.EventLogFeatureOutput")
    sealed class EventLogFeatureOutput : ReaderOutput() {

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.EventLogFeatureOutput.OnEventLogReceived")
      data class OnEventLogReceived(
        val timestamp: Long,
        val event: Int,
        val sourceCode: Int,
        val message: String
      ) : EventLogFeatureOutput()
    }

    /**
     * With no SerialName, the tag defaults to the fully qualified class name.
     */
    @Serializable
    sealed class FirmwareUpdateFeatureOutput : ReaderOutput()
  }

}
