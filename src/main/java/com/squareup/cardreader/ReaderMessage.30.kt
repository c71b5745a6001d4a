/*
 * Defines a closed, serializable hierarchy of card reader messages. kotlinx.serialization tags
 * each leaf with its SerialName so that a decoder can choose the matching subclass.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput")
    sealed class CardReaderFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCardReaderFeatureInitialized")
      object OnCardReaderFeatureInitialized : CardReaderFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnReaderError")
      object OnReaderError : CardReaderFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnRpcCallbackRecvd")
      object OnRpcCallbackRecvd : CardReaderFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnReportError")
      data class OnReportError(
        val endPoint: Int,
        val message: String
      ) : CardReaderFeatureOutput()
    }
  }
}
