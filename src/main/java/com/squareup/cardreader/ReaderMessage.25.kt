/*
 * Models reader messages as a serializable sealed hierarchy, where a reader output can report a
 * failure carrying the input that failed.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed and serializable, subclasses serialize polymorphically, and Failure's explicit
 * SerialName fixes its type discriminator independent of this package.
 */
@Serializable
public sealed class ReaderMessage {

  /** A message received from the reader. */
  @Serializable
  public sealed class ReaderOutput : ReaderMessage() {
    /** Failure reported for the given input [message]. */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.Failure")
    public data class Failure(val message: ReaderInput) : ReaderOutput()

  }
}
