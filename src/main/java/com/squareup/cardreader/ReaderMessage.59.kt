/*
 * Defines a closed, serializable set of messages that a card reader emits about its secure
 * session: a packet to forward to the server, a valid session with its counters and time, or an
 * invalid session. Each concrete message has a fixed serial name, so the encoded type names stay
 * the same even if the Kotlin package or nesting changes.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because the class is sealed and serializable, the generated serializer can tell subclasses apart
 * by their serial name, so every concrete subclass must also be marked serializable.
 */
@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    /**
     * The invalid case is an object because it carries no data.
     */
    @Serializable
    sealed class SecureSessionFeatureOutput : ReaderOutput() {

      /**
       * The reader needs to send this data to the server.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionSendToServer")
      data class OnSecureSessionSendToServer(
        val packet: ByteArray,
      ) : SecureSessionFeatureOutput()

      /**
       * The secure session is valid.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionValid")
      data class OnSecureSessionValid(
        /**
         * A reference to the secure session.
         */
        val sessionId: Long,

        /**
         * The latest observed transaction counter.
         */
        val readerTransactionCount: Long,

        /**
         * The latest observed UTC epoch time.
         */
        val readerUtcEpochTime: Long,
      ) : SecureSessionFeatureOutput()

      /**
       * The secure session is invalid.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionInvalid")
      object OnSecureSessionInvalid : SecureSessionFeatureOutput()

    }

  }


}
