/*
 * Chooses the NFC state for payment method selection from the connected-reader capabilities, the
 * account's card settings and two flags. The when branches are tested top to bottom, so their
 * order sets precedence.
 */
package com.squareup.tenderpayment

import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities
import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_TAP_AND_HAS_SS
import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_TAP_AND_IS_IN_PAYMENT
import com.squareup.checkoutflow.core.selectpaymentmethod.NfcState
import com.squareup.settings.server.AccountStatusSettings

import javax.inject.Inject

class NfcStateFactory
@Inject constructor(
  private val settings: AccountStatusSettings
) {

  fun create(
    isHodor: Boolean,
    readerCapabilities: Set<ConnectedReaderCapabilities>,
    shouldEnableNfcField: Boolean
  ): NfcState =
    when {
      // isHodor overrides every reader and settings check.
      isHodor -> NfcState.AVAILABLE
      // The result is DISABLED when the account does not accept cards or no reader reports
      // SUPPORTS_TAP_AND_HAS_SS. Example: capabilities {SUPPORTS_TAP_AND_IS_IN_PAYMENT} alone give
      // DISABLED, even though a payment is in progress.
      !areContactlessReadersReadyForPayments(readerCapabilities) -> NfcState.DISABLED
      !shouldEnableNfcField -> NfcState.AVAILABLE_WITHOUT_TAP
      // This point is reached only with the field enabled and a ready reader. A reader in payment
      // gives AVAILABLE; otherwise the result is TIMED_OUT.
      hasPaymentStartedOnContactlessReader(readerCapabilities) -> NfcState.AVAILABLE
      else -> NfcState.TIMED_OUT
    }

  private fun areContactlessReadersReadyForPayments(readerCapabilities: Set<ConnectedReaderCapabilities>): Boolean {
    if (!settings.onboardingSettings.acceptsCards()) return false
    return readerCapabilities.contains(SUPPORTS_TAP_AND_HAS_SS)
  }

  private fun hasPaymentStartedOnContactlessReader(readerCapabilities: Set<ConnectedReaderCapabilities>): Boolean {
    return readerCapabilities.contains(SUPPORTS_TAP_AND_IS_IN_PAYMENT)
  }

}
