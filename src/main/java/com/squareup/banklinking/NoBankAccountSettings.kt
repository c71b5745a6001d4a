/*
 * Implements BankAccountSettings for when banking is unsupported. Scope entry and exit do nothing.
 * Every other member throws UnsupportedOperationException, so callers must never ask it for state
 * or use it to link or confirm an account.
 */
package com.squareup.banklinking

import com.squareup.protos.client.bankaccount.BankAccountDetails
import javax.inject.Inject
import shadow.mortar.MortarScope

/**
 * Used when banking is not supported.
 */
class NoBankAccountSettings @Inject constructor() : BankAccountSettings {

  override fun onEnterScope(scope: MortarScope) {

  }

  override fun onExitScope() {

  }

  /**
   * With an expression body of throw, each override's inferred return type is Nothing, which
   * satisfies any declared return type.
   */
  override fun state() = throw UnsupportedOperationException()

  override fun getDirectDebitInfo(sortCode: String) = throw UnsupportedOperationException()

  override fun resetRequestState() = throw UnsupportedOperationException()

  override fun refresh() = throw UnsupportedOperationException()

  override fun checkPassword(password: String) = throw UnsupportedOperationException()

  override fun linkBankAccount(
    bankAccountDetails: BankAccountDetails,
    isOnboarding: Boolean,
    idempotenceKey: String?,
    instantPayoutIntent: Boolean
  )  = throw UnsupportedOperationException()

  override fun confirmBankAccount(confirmationToken: String) = throw UnsupportedOperationException()
}
