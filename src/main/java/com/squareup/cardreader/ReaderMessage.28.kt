/*
 * Defines the closed, serializable set of messages a card reader sends out: lifecycle errors and
 * events, feature events, and a failure that wraps an input message. kotlinx.serialization writes
 * each `@SerialName` string as the polymorphic type tag, so those strings, not the Kotlin class
 * names, must stay unchanged for encoded messages to decode again.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrCardreaderResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    data class Failure(private val message: ReaderInput) : ReaderOutput()

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Lifecycle")
    sealed class Lifecycle : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Lifecycle.Error")
      sealed class Error : Lifecycle() {
        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Lifecycle.Error.DuplicateCardreader")
        object DuplicateCardreader : Error()

        @Serializable
        @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Lifecycle.Error.NonExistantCardReader")
        object NonExistantCardReader : Error()
      }

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Lifecycle.CreatedFeatures")
      object CreatedFeatures : Lifecycle()
    }

    @Serializable
    sealed class CardReaderFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCardReaderFeatureInitialized")
      object OnCardReaderFeatureInitialized : CardReaderFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnFailed")
      data class OnFailed(val error: CrCardreaderResult) : CardReaderFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnReaderError")
      object OnReaderError : CardReaderFeatureOutput()
    }
  }
}
