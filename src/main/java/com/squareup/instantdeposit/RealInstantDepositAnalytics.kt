/*
 * Turns instant-deposit, card-linking and settings interactions into calls on the one injected
 * Analytics instance. Each method picks fixed event names, often choosing between two strings from
 * a Boolean flag, then logs one or two records: a typed event, a ClickEvent, a view, a tap or an
 * error. The only field is the Analytics sink, so the methods can be called in any order. Where a
 * method logs two records, they go out in the order written. Prefixes such as Transactions,
 * Deposits Report, Deposits and Settings Instant Deposit tell apart the surfaces the same action
 * can come from.
 */
package com.squareup.instantdeposit

import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterErrorName
import com.squareup.analytics.RegisterTapName
import com.squareup.analytics.RegisterViewName
import com.squareup.analytics.event.ClickEvent
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.log.deposits.CardLinkingAttemptEvent
import com.squareup.log.deposits.CardLinkingResultEvent
import com.squareup.log.deposits.DebitVerificationEmailEvent
import com.squareup.log.deposits.DepositsImpressionsEvent
import com.squareup.protos.common.Money
import javax.inject.Inject

/**
 * Scoped with SingleIn(LoggedInScope), so one instance is shared within that scope.
 */
@SingleIn(LoggedInScope::class)
class RealInstantDepositAnalytics @Inject constructor(
  private val analytics: Analytics
) : InstantDepositAnalytics {
  /**
   * For example, fromDepositsReport = true gives the click name "Deposits Report: Deposit
   * Available Funds Click", and false gives the Transactions variant.
   */
  override fun tapDepositAvailableFunds(
    registerTapName: RegisterTapName,
    amount: Money,
    fromDepositsReport: Boolean
  ) {
    val screenName = if (fromDepositsReport) {
      "Deposits Report: Deposit Available Funds Click"
    } else {
      "Transactions: Deposit Available Funds Click"
    }

    // The typed event carrying the tap name and amount goes first, then the generic click, and
    // both are logged whatever the flag is.
    analytics.logEvent(DepositAvailableFundsTapEvent(registerTapName, amount))
    analytics.logEvent(ClickEvent(screenName))
  }

  /**
   * Logs only the caller-supplied view name, with no companion event, unlike the link and resend
   * success methods.
   */
  override fun instantDepositSucceeded(registerViewName: RegisterViewName) {
    analytics.logView(registerViewName)
  }

  /**
   * The title and message pass through unchanged together with the error name.
   */
  override fun instantDepositFailed(
    registerErrorName: RegisterErrorName,
    title: String,
    message: String
  ) {
    analytics.logEvent(DepositingErrorEvent(registerErrorName, title, message))
  }

  /**
   * Takes the same three values as instantDepositFailed but wraps them in LearnMoreErrorEvent, so
   * a learn-more tap on an error stays separate from the error itself.
   */
  override fun tapLearnMore(registerErrorName: RegisterErrorName, title: String, message: String) {
    analytics.logEvent(LearnMoreErrorEvent(registerErrorName, title, message))
  }

  /**
   * hasLinkedCard chooses "Change" over "Add" wording. The view name is the fixed
   * INSTANT_DEPOSIT_LINK_SUCCESS either way, so only the result event carries the split.
   */
  override fun cardLinkSuccess(hasLinkedCard: Boolean) {
    val screenName = if (hasLinkedCard) {
      "Settings Instant Deposit: Change Debit Card Result"
    } else {
      "Settings Instant Deposit: Add Debit Card Result"
    }

    analytics.logView(RegisterViewName.INSTANT_DEPOSIT_LINK_SUCCESS)
    // true marks the result as a success with no failure text.
    analytics.logEvent(CardLinkingResultEvent(screenName, true))
  }

  override fun cardLinkFailure(hasLinkedCard: Boolean, title: String, message: String) {
    val screenName = if (hasLinkedCard) {
      "Settings Instant Deposit: Change Debit Card Result"
    } else {
      "Settings Instant Deposit: Add Debit Card Result"
    }

    analytics.logEvent(LinkCardFailedErrorEvent(title, message))
    // Joins the two texts as "title: message". For example, "Declined" and "Card not supported"
    // give "Declined: Card not supported".
    analytics.logEvent(CardLinkingResultEvent(screenName, false, "$title: $message"))
  }

  /**
   * The attempt is logged whether isSuccessful is true or false. The tap constant is fixed, and
   * only the attempt event carries the flag and the add/change name.
   */
  override fun tryToLinkCard(hasLinkedCard: Boolean, isSuccessful: Boolean) {
    val screenName = if (hasLinkedCard) {
      "Settings Instant Deposit: Change Debit Card Attempt"
    } else {
      "Settings Instant Deposit: Add Debit Card Attempt"
    }

    analytics.logTap(RegisterTapName.INSTANT_DEPOSIT_TRY_TO_LINK_CARD)
    analytics.logEvent(CardLinkingAttemptEvent(screenName, isSuccessful))
  }

  override fun cancelCardLinking(hasLinkedCard: Boolean) {
    val screenName = if (hasLinkedCard) {
      "Settings Instant Deposit: Change Debit Card Cancel"
    } else {
      "Settings Instant Deposit: Add Debit Card Cancel"
    }

    // A cancel logs only a click, with no tap or view.
    analytics.logEvent(ClickEvent(screenName))
  }

  override fun instantDepositToggled(checked: Boolean) {
      // checked maps to "ON" or "OFF" for the toggle action and to Allow or Disallow for the click
      // name, so each toggle produces both events.
      analytics.logEvent(InstantDepositToggleAction(if (checked) "ON" else "OFF"))
      analytics.logEvent(ClickEvent(
          if (checked) "Settings Instant Deposit: Allow Instant Deposit"
          else "Settings Instant Deposit: Disallow Instant Deposit"
      ))
  }

  /**
   * The click name is fixed to "Change Debit Card", with no hasLinkedCard split.
   */
  override fun tapLinkDifferentDebitCard() {
    analytics.logTap(RegisterTapName.INSTANT_DEPOSIT_LINK_DIFFERENT_DEBIT_CARD)
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Change Debit Card"))
  }

  override fun resendEmailSuccess() {
    // Pairs the view with an email event flagged successful and given no failure message.
    analytics.logView(RegisterViewName.INSTANT_DEPOSIT_RESEND_EMAIL_SUCCESS)
    analytics.logEvent(DebitVerificationEmailEvent(isSuccessful = true))
  }

  override fun resendEmailFailure(title: String, message: String) {
    // Uses logError rather than logView. The failure text is built as "title: message", the same
    // way cardLinkFailure builds it.
    analytics.logError(RegisterErrorName.INSTANT_DEPOSIT_RESEND_EMAIL_FAILED)
    analytics.logEvent(DebitVerificationEmailEvent(isSuccessful = false, failureMessage = "$title: $message"))
  }

  /**
   * Each of these three methods pairs a RegisterViewName view with a DepositsImpressionsEvent
   * whose name uses the matching surface prefix.
   */
  override fun headerDisplayedShowingAvailableBalance() {
    analytics.logView(RegisterViewName.INSTANT_DEPOSIT_HEADER_DISPLAYED_SHOWING_AVAILABLE_BALANCE)
    analytics.logEvent(DepositsImpressionsEvent("Transactions: Showing Available Balance"))
  }

  override fun transferReportsDisplayedError() {
    analytics.logView(RegisterViewName.INSTANT_DEPOSIT_DEPOSITS_REPORT_DISPLAYED_ERROR)
    analytics.logEvent(DepositsImpressionsEvent("Deposits Report: Showing Error"))
  }

  override fun transferReportsDisplayedAvailableBalance() {
    analytics.logView(RegisterViewName.INSTANT_DEPOSIT_DEPOSITS_REPORT_DISPLAYED_AVAILABLE_BALANCE)
    analytics.logEvent(DepositsImpressionsEvent("Deposits Report: Showing Available Balance"))
  }

  /**
   * From here to the end, each method logs a single ClickEvent or DepositsImpressionsEvent, except
   * logBalanceAppletSetUpInstantTransfer, which logs two.
   */
  override fun logTransferReportsSummaryView() {
    analytics.logEvent(DepositsImpressionsEvent("Deposits: Deposit Reports Summary"))
  }

  override fun logTransferReportsActiveSalesClick() {
    analytics.logEvent(ClickEvent("Deposits: Deposit Reports Active Sales"))
  }

  override fun logTransferReportsPendingDepositClick() {
    analytics.logEvent(ClickEvent("Deposits: Deposit Reports Pending Deposit"))
  }

  override fun logTransferReportsSentDepositClick() {
    analytics.logEvent(ClickEvent("Deposits: Deposits Reports Sent Deposit"))
  }

  /**
   * Balance applet methods use the "Deposits:" prefix, while their settings counterparts below use
   * "Settings Instant Deposit:". For example, logBalanceAppletRTPUnsupportedNoDebitCard pairs with
   * logRTPUnsupportedNoDebitCard.
   */
  override fun logBalanceAppletDisplayedAvailableBalance() {
    analytics.logEvent(DepositsImpressionsEvent("Deposits: Showing Available Balance"))
  }

  override fun logBalanceAppletTransferReportsDisplayedAvailableBalance() {
    analytics.logEvent(
        DepositsImpressionsEvent("Deposits: Deposit Reports Showing Available Balance")
    )
  }

  /**
   * The transfer-reports variant below differs only by adding "Deposit Reports" to the name.
   */
  override fun logBalanceAppletInstantTransferClick() {
    analytics.logEvent(ClickEvent("Deposits: Deposit Available Funds Click"))
  }

  override fun logBalanceAppletTransferReportsInstantTransferClick() {
    analytics.logEvent(
        ClickEvent("Deposits: Deposit Reports Deposit Available Funds Click")
    )
  }

  /**
   * A success is logged as an impression, not a click.
   */
  override fun logBalanceAppletInstantTransferSuccess() {
    analytics.logEvent(DepositsImpressionsEvent("Deposits: Deposit Successful"))
  }

  override fun logBalanceAppletTransferReportsInstantTransferSuccess() {
    analytics.logEvent(
        DepositsImpressionsEvent("Deposits: Deposit Reports Deposit Successful")
    )
  }

  override fun logBalanceAppletTransferEstimatedFeesClick() {
    analytics.logEvent(ClickEvent("Deposits: Deposit Reports Estimated Fees Info"))
  }

  override fun logBalanceAppletTransferEstimatedFeesLearnMoreClick() {
    analytics.logEvent(
        ClickEvent("Deposits: Deposit Reports Learn More From Estimated Fees Info")
    )
  }

  /**
   * Logs the set-up click first, then an impression of the Link Debit Card step.
   */
  override fun logBalanceAppletSetUpInstantTransfer() {
    analytics.logEvent(ClickEvent("Deposits: Set Up Instant Deposit"))
    analytics.logEvent(DepositsImpressionsEvent("Deposits: Link Debit Card"))
  }

  override fun logBalanceAppletLinkDebitCardCancel() {
    analytics.logEvent(ClickEvent("Deposits: Link Debit Card Cancel"))
  }

  /**
   * Unlike tryToLinkCard, there is no tap and no change branch, so the name is always the Add
   * variant.
   */
  override fun logBalanceAppletAddDebitCardAttempt(isSuccessful: Boolean) {
    analytics.logEvent(
        CardLinkingAttemptEvent("Deposits: Add Debit Card Attempt", isSuccessful)
    )
  }

  /**
   * isSuccess = true, with no failure message.
   */
  override fun logBalanceAppletAddDebitCardSuccess() {
    analytics.logEvent(
        CardLinkingResultEvent("Deposits: Add Debit Card Result", isSuccess = true)
    )
  }

  /**
   * failureMessage is logged as given, not built from a title and message, so the caller supplies
   * the full text.
   */
  override fun logBalanceAppletAddDebitCardFailure(failureMessage: String) {
    analytics.logEvent(
        CardLinkingResultEvent(
            "Deposits: Add Debit Card Attempt",
            isSuccess = false,
            failureMessage = failureMessage
        )
    )
  }

  /**
   * This group has one impression for display, followed by one click per choice. The Continue,
   * LinkADifferentAccount and Cancel methods match by name the onContinue, onLinkADifferentAccount
   * and onCancel callbacks of InstrumentChangedScreen.
   */
  override fun logBalanceAppletInstrumentChanged() {
    analytics.logEvent(DepositsImpressionsEvent("Deposits: Confirm Transfer"))
  }

  override fun logBalanceAppletInstrumentChangedContinue() {
    analytics.logEvent(ClickEvent("Deposits: Confirm Transfer Continue"))
  }

  override fun logBalanceAppletInstrumentChangedLinkADifferentAccount() {
    analytics.logEvent(
        ClickEvent("Deposits: Confirm Transfer Change Bank Account")
    )
  }

  override fun logBalanceAppletInstrumentChangedCancel() {
    analytics.logEvent(ClickEvent("Deposits: Confirm Transfer Cancel"))
  }

  /**
   * The warning is logged as an impression when shown, and its Continue and Cancel outcomes are
   * logged as clicks.
   */
  override fun logBalanceAppletChangeDebitCardWarning() {
    analytics.logEvent(
        DepositsImpressionsEvent("Deposits: Account Update Bank Account Required")
    )
  }

  override fun logBalanceAppletChangeDebitCardWarningContinue() {
    analytics.logEvent(
        ClickEvent("Deposits: Account Update Bank Account Required Continue")
    )
  }

  override fun logBalanceAppletChangeDebitCardWarningCancel() {
    analytics.logEvent(ClickEvent("Deposits: Account Update Bank Account Required Cancel"))
  }

  /**
   * The HasDebitCard and NoDebitCard states are impressions, and only the NoDebitCard state has
   * follow-up clicks.
   */
  override fun logBalanceAppletRTPUnsupportedHasDebitCard() {
    analytics.logEvent(
        DepositsImpressionsEvent("Deposits: Transfer To Linked Debit Card")
    )
  }

  override fun logBalanceAppletRTPUnsupportedNoDebitCard() {
    analytics.logEvent(
        DepositsImpressionsEvent("Deposits: Debit Card Required")
    )
  }

  override fun logBalanceAppletRTPUnsupportedNoDebitCardLinkADebitCard() {
    analytics.logEvent(
        ClickEvent("Deposits: Debit Card Required Link A Debit Card")
    )
  }

  override fun logBalanceAppletRTPUnsupportedNoDebitCardCancel() {
    analytics.logEvent(
        ClickEvent("Deposits: Debit Card Required Cancel")
    )
  }

  override fun logSettingsAddAccount() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Add Account"))
  }

  /**
   * In settings, the change-bank-account warning logs an impression plus two click outcomes: Link
   * Account or Cancel.
   */
  override fun logChangeBankAccountWarning() {
    analytics.logEvent(DepositsImpressionsEvent("Settings Instant Deposit: Change Bank Account"))
  }

  override fun logChangeBankAccountWarningLinkAccount() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Change Bank Account Link Account"))
  }

  override fun logChangeBankAccountWarningCancel() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Change Bank Account Cancel"))
  }

  /**
   * Uses the same suffix text as logBalanceAppletChangeDebitCardWarning under the settings prefix.
   */
  override fun logChangeDebitCardWarning() {
    analytics.logEvent(DepositsImpressionsEvent("Settings Instant Deposit: Account Update Bank Account Required"))
  }

  override fun logChangeDebitCardWarningContinue() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Account Update Bank Account Required Continue"))
  }

  override fun logChangeDebitCardWarningCancel() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Account Update Bank Account Required Cancel"))
  }

  /**
   * These are the settings versions of the balance applet RTP-unsupported events, with the same
   * impression/click split.
   */
  override fun logRTPUnsupportedHasDebitCard() {
    analytics.logEvent(DepositsImpressionsEvent("Settings Instant Deposit: Transfer To Linked Debit Card"))
  }

  override fun logRTPUnsupportedNoDebitCard() {
    analytics.logEvent(DepositsImpressionsEvent("Settings Instant Deposit: Debit Card Required"))
  }

  override fun logRTPUnsupportedNoDebitCardLinkADebitCard() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Debit Card Required Link A Debit Card"))
  }

  override fun logRTPUnsupportedNoDebitCardCancel() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Debit Card Required Cancel"))
  }

  /**
   * This is the only transfer-speed event here, logged as a single click.
   */
  override fun logTransferSpeedSameDay() {
    analytics.logEvent(ClickEvent("Settings Instant Deposit: Transfer Speed Same Day"))
  }
}
