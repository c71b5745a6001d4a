package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Sealed hierarchy of reader input and output messages; Success wraps the input
// message it answers.
@Serializable
sealed class ReaderMessage {
  /**
   * The serial name fixes this type's discriminator string, independent of its Kotlin package and
   * class name.
   */
  @Serializable
  @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderInput")
  sealed class ReaderInput : ReaderMessage()

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    data class Success(
      val message: ReaderInput
    ) : ReaderOutput()

  }
}
