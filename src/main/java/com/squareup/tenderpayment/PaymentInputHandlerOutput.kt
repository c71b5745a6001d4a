/*
 * Defines what the payment input handler emits: either a wrapped PaymentEvent or one of four NFC
 * reader status changes. Both branches are sealed, so when expressions over them can be
 * exhaustive.
 */
package com.squareup.tenderpayment

import com.squareup.ui.main.errors.PaymentEvent

sealed class PaymentInputHandlerOutput {
  class PaymentEventReceived(val paymentEvent: PaymentEvent) : PaymentInputHandlerOutput()
  /**
   * These singletons carry no reader id.
   */
  sealed class NfcStatusChanged : PaymentInputHandlerOutput() {
    object ContactlessReaderReadyForPayment : NfcStatusChanged()
    object ContactlessReaderTimedOut : NfcStatusChanged()
    object ContactlessReaderAdded : NfcStatusChanged()
    object ContactlessReaderRemoved : NfcStatusChanged()
  }
}
