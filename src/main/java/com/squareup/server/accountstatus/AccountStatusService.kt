package com.squareup.server.accountstatus

import com.squareup.receiving.SuccessOrFailure
import com.squareup.server.account.status.AccountStatusResponse
import io.reactivex.Single

/**
 * Calls getAccountStatus, populates defaults on a successful response
 * and returns a single for the result.
 */
fun AccountStatusService.getAccountStatusWithDefaults(
  authToken: String
): Single<SuccessOrFailure<AccountStatusResponse>> {
  // Only a successful response is passed through populateDefaults. A failure is mapped without
  // being changed.
  return getAccountStatus(authToken)
      .successOrFailure()
      .map { successOrFailure ->
        successOrFailure.map(AccountStatusResponse::populateDefaults)
      }
}
