/*
 * Defines a serializable sealed hierarchy of reader messages, whose success output wraps a
 * ReaderInput.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed class ReaderMessage {

  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Success")
    public data class Success(val message: ReaderInput) : ReaderOutput() {
    }
  }
}
