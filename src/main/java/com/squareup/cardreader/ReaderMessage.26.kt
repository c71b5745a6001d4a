/*
 * Declares a serializable sealed message hierarchy whose output Failure wraps a ReaderInput.
 */
package com.squareup.cardreader

import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    data class Failure(val message: ReaderInput) : ReaderOutput()
  }
}
