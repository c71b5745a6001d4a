/*
 * Declares a serializable sealed hierarchy of reader messages, so kotlinx.serialization can encode
 * and decode each leaf class polymorphically by its type tag.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrCardreaderType
import com.squareup.cardreader.lcr.CrCommsVersionResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    sealed class CardReaderFeatureOutput : ReaderOutput() {
      /**
       * The explicit serial name fixes the encoded type tag, so renaming or moving the class keeps
       * old data decodable, while editing this string breaks it.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnReaderReady")
      data class OnReaderReady(
        val readerType: CrCardreaderType
      ) : CardReaderFeatureOutput()
      /**
       * Carries the result alongside three unchecked integer versions.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired")
      data class OnCommsVersionAcquired(
        val resultValue: CrCommsVersionResult,
        val transportVersion: Int,
        val appVersion: Int,
        val endpointVersion: Int
      ) : CardReaderFeatureOutput()
    }
  }
}
