/*
 * Defines a serializable sealed message hierarchy whose successful output wraps a ReaderInput.
 */
package com.squareup.cardreader

import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    class Success(private val message: ReaderInput) : ReaderOutput()
  }
}
