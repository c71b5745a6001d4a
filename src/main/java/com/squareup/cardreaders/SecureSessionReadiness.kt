/*
 * Ready is the single ready state and every other case falls under NotReady; only Denied carries
 * data, a UX hint plus a localized title and description.
 */
package com.squareup.cardreaders

/**
 * Classes representing various states of secure session readiness.
 */
sealed class SecureSessionReadiness {
  object Ready : SecureSessionReadiness()

  sealed class NotReady : SecureSessionReadiness() {
    object WaitingForSecureSession : NotReady()

    data class Denied(
      val uxHint: SecureSessionUxHint,
      val localizedTitle: String,
      val localizedDescription: String
    ) : NotReady()

    object ServerError : NotReady()

    object FatalError : NotReady()
  }
}
