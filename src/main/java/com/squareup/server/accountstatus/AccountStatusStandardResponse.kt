package com.squareup.server.accountstatus

import com.squareup.server.StandardResponse
import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.server.account.status.Preferences
import shadow.com.squareup.wire.Message

/**
 * Treats an [AccountStatusResponse] or [Preferences] response as successful
 * only when its `success` field is `true`; other response types are not supported.
 */
class AccountStatusStandardResponse<T : Message<T, *>>(
  factory: StandardResponse.Factory<T>
) : StandardResponse<T>(factory) {
  /**
   * A missing success flag counts as failure. Any message type other than these two throws instead
   * of returning false, so it fails on its first response.
   */
  override fun isSuccessful(response: T): Boolean {
    return when (response) {
      is AccountStatusResponse -> response.success ?: false
      is Preferences -> response.success ?: false
      else -> throw NotImplementedError("Missing response type: $response")
    }
  }
}
