/*
 * Declares a sealed, serializable hierarchy of reader messages, currently only audio backend
 * outputs. Each leaf's SerialName fixes its polymorphic type discriminator independently of the
 * Kotlin class path.
 */
package com.squareup.cardreader

import com.squareup.squarewave.gum.EventData
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    sealed class AudioBackendOutput : ReaderOutput() {
      /**
       * The generated equals and hashCode compare the samples array by reference, not by contents.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.SendToReader")
      data class SendToReader(val loop: Boolean, val samples: ShortArray) : AudioBackendOutput()
      /**
       * EventData is Contextual, so its serializer must be registered in the serializer module
       * used at runtime.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.OnCarrierDetectEvent")
      data class OnCarrierDetectEvent(@Contextual val eventData: EventData) : AudioBackendOutput()
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.AudioBackendOutput.OnConnectionTimeout")
      object OnConnectionTimeout : AudioBackendOutput()

    }
  }
}
