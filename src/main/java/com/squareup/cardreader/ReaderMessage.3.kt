/*
 * Defines a closed, serializable set of messages sent to the card reader, where the Bluetooth
 * backend messages carry raw bytes for setup and for data received. Every class is sealed and
 * serializable, so kotlinx.serialization can encode any message polymorphically through the
 * ReaderMessage base.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  /**
   * Messages sent as input to the reader.
   */
  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    /**
     * Messages coming from the Bluetooth backend.
     */
    @Serializable
    sealed class BleBackendMessage : ReaderInput() {
      /**
       * Indicates the Bluetooth backend must be set up.
       *
       * @param commsVersion The comms version used by the Bluetooth backend.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.BleBackendMessage.InitializeBleBackend")
      data class InitializeBleBackend(
        val commsVersion: ByteArray
      ) : BleBackendMessage()

      /** Sent when data is received from the reader. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.BleBackendMessage.OnDataReceived")
      data class OnDataReceived(
        val value: ByteArray
      ) : BleBackendMessage()
    }
  }
}
