/*
 * Declares a sealed, kotlinx.serialization-serializable tree of reader output messages, split into
 * audio-backend events and a core-dump event. Because each level is sealed, polymorphic encoding
 * can list every subclass statically and tags each value with its serial name. The singleton
 * objects carry no fields, so only that name is written for them.
 */
package com.squareup.cardreader

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput")
    sealed class AudioBackendOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.OnAudioBackendInitialized")
      object OnAudioBackendInitialized : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.EnableTransmission")
      object EnableTransmission : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.NotifyTransmissionComplete")
      object NotifyTransmissionComplete : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.StopSendingToReader")
      object StopSendingToReader : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.OnConnectionTimeout")
      object OnConnectionTimeout : AudioBackendOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse")
      sealed class DecodeR4PacketResponse : AudioBackendOutput() {
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse.NotReady")
        object NotReady : DecodeR4PacketResponse()

        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.DecodeR4PacketResponse.DecodedR4Packet")
        data class DecodedR4Packet(@Contextual val packet: Any) : DecodeR4PacketResponse()
      }
    }

    @Serializable
    sealed class CoreDumpFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CoreDumpFeatureOutput.OnCoreDumpInitialized")
      object OnCoreDumpInitialized : CoreDumpFeatureOutput()
    }
  }
}
