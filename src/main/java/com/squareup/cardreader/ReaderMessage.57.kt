/*
 * Defines a serializable sealed hierarchy of card reader messages, in which a secure session
 * output pairs the result with the input message that produced it, so both travel together.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrSecureSessionResult
import kotlinx.serialization.Serializable

/**
 * Every level here is sealed and serializable, so kotlinx.serialization can encode subclasses
 * polymorphically; any added subclass needs the annotation too.
 */
@Serializable
internal sealed class ReaderMessage {
  /**
   * Messages from the CardReader to the host.
   */
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    /**
     * Output message wrappers for SecureSessionFeatureMessages.
     */
    @Serializable
    sealed class SecureSessionFeatureOutput : ReaderOutput() {
      /**
       * Pairs the secure session result with the secure session input
       * message it was produced for.
       */
      @Serializable
      data class SecureSessionResult(
        val result: CrSecureSessionResult,
        val message: ReaderInput.SecureSessionFeatureMessage
      ) : SecureSessionFeatureOutput()
    }
  }
}
