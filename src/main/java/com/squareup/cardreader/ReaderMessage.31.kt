/*
 * Defines a sealed, serializable set of messages that the card reader code sends to its BLE or
 * audio transport backend. Because every level is sealed and marked @Serializable,
 * kotlinx.serialization can encode any leaf through the ReaderMessage type and decode it back by
 * the type tag. Each leaf's SerialName is that tag. All leaves but one are objects with no
 * payload.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class ReaderMessage {

  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.BleBackendOutput")
    public sealed class BleBackendOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.BleBackendOutput.OnBleBackendInitialized")
      public object OnBleBackendInitialized : BleBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.BleBackendOutput.WriteToCharacteristic")
      public data class WriteToCharacteristic(public val data: ByteArray) : BleBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.BleBackendOutput.ReadAckVector")
      public object ReadAckVector : BleBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.BleBackendOutput.ReadMtu")
      public object ReadMtu : BleBackendOutput()
    }

    @Serializable
    public sealed class AudioBackendOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.OnAudioBackendInitialized")
      public object OnAudioBackendInitialized : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.EnableTransmission")
      public object EnableTransmission : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.NotifyTransmissionComplete")
      public object NotifyTransmissionComplete : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.StopSendingToReader")
      public object StopSendingToReader : AudioBackendOutput()
    }
  }
}
