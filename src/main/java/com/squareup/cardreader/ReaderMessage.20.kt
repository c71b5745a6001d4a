/*
 * Defines a kotlinx-serializable sealed message hierarchy whose success output carries a
 * ReaderInput.
 */
package com.squareup.cardreader

import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    // Wraps the ReaderInput message that was handled successfully.
    @Serializable
    data class Success(private val message: ReaderInput) : ReaderOutput()
  }
}
