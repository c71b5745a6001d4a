/*
 * Declares account status access: fetches yielding success or failure, a latest-response stream,
 * and preference updates.
 */
package com.squareup.accountstatus

import com.squareup.receiving.SuccessOrFailure
import com.squareup.server.account.status.AccountStatusResponse
import com.squareup.server.account.status.PreferencesRequest
import com.squareup.util.Optional
import io.reactivex.Observable
import io.reactivex.Single

interface AccountStatusProvider {
  /**
   * Kotlin resolves bare fetch() calls here, not the defaulted overload below, passing null.
   */
  fun fetch(): Single<SuccessOrFailure<AccountStatusResponse>> = fetch(null)

  fun fetch(token: String? = null): Single<SuccessOrFailure<AccountStatusResponse>>

  fun latest(): Observable<Optional<AccountStatusResponse>>

  fun maybeUpdatePreferences(preferencesRequest: PreferencesRequest)
}
