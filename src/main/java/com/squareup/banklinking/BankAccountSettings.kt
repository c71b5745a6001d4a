/*
 * Defines a scoped contract for loading, linking, confirming and password-checking a bank account.
 * Each operation returns an Rx Single of the resulting State, and state() offers an Observable of
 * it. State is an immutable snapshot whose derived getters read the pending account in preference
 * to the active one. The enums track the progress of each request, and DirectDebitInfo carries
 * either mandate details or a failure title and message.
 */
package com.squareup.banklinking

import androidx.annotation.CheckResult
import com.squareup.banklinking.BankAccountSettings.LatestBankAccountState.HAS_BANK_ACCOUNT
import com.squareup.banklinking.BankAccountSettings.LatestBankAccountState.NO_BANK_ACCOUNT
import com.squareup.protos.client.bankaccount.BankAccount
import com.squareup.protos.client.bankaccount.BankAccountDetails
import com.squareup.protos.client.bankaccount.BankAccountVerificationState
import com.squareup.receiving.FailureMessage
import io.reactivex.Observable
import io.reactivex.Single
import shadow.mortar.Scoped

interface BankAccountSettings : Scoped {

  enum class LatestBankAccountState {
    LOADING, HAS_BANK_ACCOUNT, NO_BANK_ACCOUNT, COULD_NOT_LOAD
  }

  enum class CheckPasswordState {
    INITIAL, IN_PROGRESS, SUCCESS, FAILURE
  }

  enum class LinkBankAccountState {
    INITIAL, IN_PROGRESS, SUCCESS, WARNING, FAILURE
  }

  enum class ConfirmBankAccountState {
    INITIAL, FAILURE
  }

  sealed class DirectDebitInfo {
    data class DirectDebitInfoSuccess(
      val idempotenceKey: String,
      val name: String,
      val email: String,
      val organization: String,
      val address: String,
      val reference: String
    ) : DirectDebitInfo()

    data class DirectDebitInfoFailure(val title: String, val message: String) : DirectDebitInfo()
  }

  /**
   * This class represents the state context for the bank linking operations.
   */
  data class State(
    @JvmField val latestBankAccountState: LatestBankAccountState = LatestBankAccountState.LOADING,
    @JvmField val password: String? = null,
    @JvmField val requiresPassword: Boolean = false,
    @JvmField val activeBankAccount: BankAccount? = null,
    @JvmField val pendingBankAccount: BankAccount? = null,
    @JvmField val checkPasswordState: CheckPasswordState = CheckPasswordState.INITIAL,
    @JvmField val linkBankAccountState: LinkBankAccountState = LinkBankAccountState.INITIAL,
    @JvmField val confirmBankAccountState: ConfirmBankAccountState = ConfirmBankAccountState.INITIAL,
    @JvmField val failureMessage: FailureMessage? = null
  ) {
    /**
     * True once loading has ended with a definite answer; LOADING and COULD_NOT_LOAD both give
     * false.
     */
    val isSuccessful: Boolean
      get() = latestBankAccountState == NO_BANK_ACCOUNT ||
        latestBankAccountState == HAS_BANK_ACCOUNT

    /**
     * A pending account wins over the active one, so with both set the getters below describe the
     * pending account; null when neither is set.
     */
    fun bankAccount(): BankAccount? = pendingBankAccount ?: activeBankAccount

    /**
     * Requires NO_BANK_ACCOUNT and no outstanding password requirement; for example
     * NO_BANK_ACCOUNT with requiresPassword true gives false.
     */
    @get:JvmName("showLinkBankAccount")
    val showLinkBankAccount: Boolean
      get() = latestBankAccountState == NO_BANK_ACCOUNT && !requiresPassword

    @get:JvmName("hasBankAccount")
    val hasBankAccount: Boolean
      get() = latestBankAccountState == HAS_BANK_ACCOUNT

    fun verificationState(): BankAccountVerificationState? = bankAccount()?.verification_state

    /**
     * Falls back to false when there is no account or the flag is null.
     */
    fun supportsInstantTransfer(): Boolean = bankAccount()?.supports_instant_deposit ?: false

    /**
     * True only for the three in-flight verification states listed; any other state, or no
     * account, gives false.
     */
    fun canBeCanceled(): Boolean =
      bankAccount()?.let {
        it.verification_state == BankAccountVerificationState.AWAITING_DEBIT_AUTHORIZATION ||
          it.verification_state == BankAccountVerificationState
              .AWAITING_EMAIL_CONFIRMATION ||
          it.verification_state == BankAccountVerificationState.VERIFICATION_IN_PROGRESS
      }
        ?: false

    /**
     * With no account the safe call yields null, which never equals AWAITING_EMAIL_CONFIRMATION,
     * so the result is false.
     */
    fun canResendEmail(): Boolean = bankAccount()
        ?.verification_state == BankAccountVerificationState.AWAITING_EMAIL_CONFIRMATION
  }

  @CheckResult
  fun refresh(): Single<State>

  /**
   * idempotenceKey and instantPayoutIntent default to null and false, so callers may omit them.
   */
  @CheckResult
  fun linkBankAccount(
    bankAccountDetails: BankAccountDetails,
    isOnboarding: Boolean,
    idempotenceKey: String? = null,
    instantPayoutIntent: Boolean = false
  ): Single<State>

  @CheckResult
  fun getDirectDebitInfo(sortCode: String): Single<DirectDebitInfo>

  @CheckResult
  fun confirmBankAccount(confirmationToken: String): Single<State>

  @CheckResult
  fun checkPassword(password: String): Single<State>

  @CheckResult
  fun state(): Observable<State>

  fun resetRequestState()
}
