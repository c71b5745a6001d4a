package com.squareup.account

import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.util.rx2.Rx2BlockingSupport
import io.reactivex.Observable

/**
 * Provides a [LoggedInStatus] which indicates if the user is logged in and to whom.
 */
interface LoggedInStatusProvider {
  /**
   * User logged in status.
   */
  sealed class LoggedInStatus {
    /**
     * True only for LoggedIn and false only for LoggedOut, so callers need not match on the
     * subtype.
     */
    abstract val isLoggedIn: Boolean

    /**
     * The user is logged out.
     */
    object LoggedOut : LoggedInStatus() {
      override val isLoggedIn: Boolean = false
    }

    /**
     * Provides user credentials and the [AccountStatusResponse] of the logged in user.
     */
    data class LoggedIn(val authToken: String, val response: AccountStatusResponse) : LoggedInStatus() {
      /**
       * As a data class, two statuses with equal token and response compare equal.
       */
      override val isLoggedIn: Boolean = true
    }
  }

  /**
   * Observes [LoggedInStatus] state changes.
   */
  fun loggedInStatus(): Observable<LoggedInStatus>

  /**
   * Returns last [LoggedInStatus] from [loggedInStatus] or throws an exception.
   */
  fun lastLoggedInStatus(): LoggedInStatus =
    Rx2BlockingSupport.getValueOrThrow(loggedInStatus())
}
