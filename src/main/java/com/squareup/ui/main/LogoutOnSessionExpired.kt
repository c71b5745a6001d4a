/*
 * Logs the device out when the server reports an expired session. On entering the logged-in Mortar
 * scope it subscribes to the session-expired stream, and each emission sets the show-expired
 * preference, drops any open payment, then logs out.
 */
package com.squareup.ui.main

import com.f2prateek.rx.preferences2.Preference
import com.squareup.account.LogOutHandler
import com.squareup.account.LogOutReason
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.payment.Transaction
import com.squareup.protos.client.bills.CancelBillRequest
import com.squareup.server.SessionExpiredHandler
import com.squareup.settings.ShowSessionExpired
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(LoggedInScope::class)
class LogoutOnSessionExpired @Inject constructor(
  private val sessionExpiredHandler: SessionExpiredHandler,
  private val transaction: Transaction,
  private val logOutHandler: LogOutHandler,
  @ShowSessionExpired private val showSessionExpired: Preference<Boolean>
) : Scoped {

  override fun onEnterScope(scope: MortarScope) {
    // The subscription is tied to the entered scope rather than held in a field.
    sessionExpiredHandler.sessionExpired()
        .subscribeWith(scope) { logout() }
  }

  /** Flag the session as expired, drop any open payment and log the device out.  */
  private fun logout() {
    // Set before logging out, so the flag is already stored when logout runs.
    showSessionExpired.set(true)

    // With no open payment, nothing is dropped.
    if (transaction.payment != null) {
      transaction.dropPayment(CancelBillRequest.CancelBillType.CANCEL_BILL_OTHER)
    }
    logOutHandler.logOut(LogOutReason.SessionExpired("LoggedInScope"))
  }

  /**
   * Nothing to release here.
   */
  override fun onExitScope() {
  }
}
