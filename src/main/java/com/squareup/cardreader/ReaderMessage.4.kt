package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed so kotlinx.serialization can encode every subclass polymorphically. The BLE messages pin
 * their SerialName strings, so their encoded type names stay fixed even if the Kotlin classes move
 * or are renamed.
 */
@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderInput: ReaderMessage() {
    /**
     * Messages the reader receives and processes from a BLE transport backend.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.BleBackendMessage")
    sealed class BleBackendMessage: ReaderInput() {
      /**
       * The Bluetooth acknowledgement vector.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.BleBackendMessage.OnAckVectorReceived")
      data class OnAckVectorReceived(val ackVector: Int): BleBackendMessage()

      /**
       * The MTU value notifying us how big our packets can be.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.BleBackendMessage.OnMtuReceived")
      data class OnMtuReceived(val mtu: Int): BleBackendMessage()
    }

    /**
     * Without a SerialName, its encoded type name is its fully qualified Kotlin class name.
     */
    @Serializable
    sealed class AudioBackendMessage: ReaderInput()
  }

}
