/*
 * Serializable sealed hierarchy of reader messages, with output failures holding a ReaderInput.
 */
package com.squareup.cardreader

import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    class Failure(private val message: ReaderInput) : ReaderOutput()

  }
}
