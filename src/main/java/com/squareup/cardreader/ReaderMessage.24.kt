package com.squareup.cardreader

import kotlinx.serialization.Serializable

/**
 * Sealed and serializable, so every annotated subclass encodes polymorphically without
 * registration.
 */
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    // Wraps the reader input message it reports on.
    @Serializable
    data class Failure(private val message: ReaderInput) : ReaderOutput()
  }
}
