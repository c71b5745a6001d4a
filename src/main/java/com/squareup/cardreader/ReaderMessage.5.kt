/*
 * Defines the serializable input messages for an audio backend: setup with input and output sample
 * rates, power-on, resume and delivery of raw samples, each tagged by its SerialName when encoded
 * polymorphically.
 */
package com.squareup.cardreader

import java.nio.ByteBuffer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderInput : ReaderMessage() {

    @Serializable
    sealed class AudioBackendMessage : ReaderInput() {

      /**
       * The SerialName strings, not the Kotlin package, form the type tag on the wire, so changing
       * one breaks messages encoded with the old tag.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.InitializeAudioBackend")
      data class InitializeAudioBackend(
        val inputSampleRate: Int,
        val outputSampleRate: Int
      ) : AudioBackendMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.PowerOnReader")
      object PowerOnReader : AudioBackendMessage()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.OnResume")
      object OnResume : AudioBackendMessage()

      /**
       * kotlinx.serialization has no built-in ByteBuffer serializer, so samples names
       * ByteBufferSerializer explicitly.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.FeedSamples")
      data class FeedSamples(
        @Serializable(ByteBufferSerializer::class)
        val samples: ByteBuffer,
        val bytesRead: Int
      ) : AudioBackendMessage()
    }
  }

}
