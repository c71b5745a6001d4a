/*
 * Defines a sealed, serializable tree of card reader messages whose only concrete leaves are
 * audio-backend inputs: one sets the legacy reader type, and one carries a link type and a
 * ShortArray signal to decode. Each leaf's fixed serial name, not its Kotlin package, becomes its
 * type discriminator.
 */
package com.squareup.cardreader

import com.squareup.protos.logging.events.swipe_experience.SignalFound
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealing lets kotlinx.serialization encode any leaf polymorphically and restore its exact
 * subclass.
 */
@Serializable
sealed class ReaderMessage {
  /**
   * Messages sent to the reader.
   */
  @Serializable
  sealed class ReaderInput : ReaderMessage() {
    /**
     * Input messages specific to the audio backend.
     */
    @Serializable
    sealed class AudioBackendMessage : ReaderInput() {
      /**
       * Inform the audio backend what type of reader it's driving.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.SetLegacyReaderType")
      data class SetLegacyReaderType(val readerType: SignalFound.ReaderType) : AudioBackendMessage()
      /**
       * Decode an R4 packet from the given signal.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput.AudioBackendMessage.DecodeR4Packet")
      data class DecodeR4Packet(
        val linkType: SignalFound.LinkType,
        val signal: ShortArray
      ) : AudioBackendMessage()
    }

  }

}
