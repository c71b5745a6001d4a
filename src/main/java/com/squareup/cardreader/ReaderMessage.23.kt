/*
 * Declares a serializable sealed message hierarchy whose reader outputs are either success or
 * failure, each wrapping a ReaderInput.
 */
package com.squareup.cardreader

import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    public data class Success(val message: ReaderInput) : ReaderOutput()

    @Serializable
    public data class Failure(val message: ReaderInput) : ReaderOutput()
  }
}
