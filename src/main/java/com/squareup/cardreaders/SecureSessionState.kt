package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage
import com.squareup.receiving.SuccessOrFailure
import java.util.UUID
import shadow.com.squareup.workflow.Worker

/**
 * Represents the current state of a secure session.
 * The flow will look like:
 * WaitingForFeatureInit -> WaitingForSecureSession ->  WaitingForServer ->  Valid/Denied/Invalid
 */
internal sealed class SecureSessionState {
  /** Waiting for the reader to finish its feature initialization. */
  object WaitingForFeatureInit : SecureSessionState()

  /** Failed to initialize the feature. */
  object FeatureInitializationFailed : SecureSessionState()

  /**
   * Feature has been initialized. Ready to start the session.
   */
  sealed class FeatureInitialized : SecureSessionState() {
    /**
     * Waiting for reader to ask for a secure session authorization.
     */
    object WaitingForSecureSession : FeatureInitialized()

    /**
     * Reader has asked for a secure session authorization.
     * A service call has been kicked off to check the session validity.
     * The worker is held on to to keep track of cancellation/completion of the request.
     */
    data class WaitingForServer(
      val secureSessionRequest: Worker<SuccessOrFailure<ByteArray>>,
      val workerUuid: String = UUID.randomUUID()
        .toString()
    ) :
      FeatureInitialized()

    /**
     * Server has accepted the session.
     */
    object Valid : FeatureInitialized()

    /**
     * Session has been denied by the server.
     */
    data class Denied(
      val result: ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionResult
    ) :
      FeatureInitialized()

    /**
     * Session has been marked invalid by the server.
     */
    object Invalid : FeatureInitialized()

    /**
     * The server request for the session failed.
     */
    object ServerError : FeatureInitialized()
  }
}
