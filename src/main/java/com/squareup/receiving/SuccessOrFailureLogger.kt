/*
 * Logs at debug level which failure kind a ShowFailure holds, with the caller's usage text in the
 * message; a HandleSuccess logs nothing.
 */
@file:JvmName("SuccessOrFailureLogger")

package com.squareup.receiving

import com.squareup.receiving.SuccessOrFailure.ShowFailure
import shadow.timber.log.Timber

fun <T : Any> SuccessOrFailure<T>.logFailure(usage: String) {
  // A HandleSuccess has no failure to report.
  if (this !is ShowFailure) {
    return
  }
  // Client errors also print the parsed error object, which may be null, and server errors print
  // the status code.
  when (val received = this.received) {
    is ReceivedResponse.Okay.Rejected -> Timber.d("Response rejected during $usage")
    is ReceivedResponse.Error.SessionExpired -> Timber.d("Session expired during $usage")
    is ReceivedResponse.Error.NetworkError -> Timber.d("Network error during $usage")
    is ReceivedResponse.Error.ClientError -> Timber.d(
      "Response object during $usage: ${received.response}"
    )
    is ReceivedResponse.Error.ServerError -> Timber.d(
      "Server error during $usage: ${received.statusCode}"
    )
  }
}
