/*
 * Translation helpers for the EMV payment flow. One decides from dip readiness whether a payment
 * that is waiting for card removal should abort. Another turns a payment interaction request into
 * the reader's start-EMV message, and a third maps a standard payment message to a termination
 * reason, falling back to a generic decline.
 */
package com.squareup.cdx.payment

import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.StandardPaymentMessage
import com.squareup.cardreader.createEmvPaymentInteraction
import com.squareup.cardreader.lcr.CrPaymentTransactionType
import com.squareup.cardreaders.PaymentReadiness
import com.squareup.cardreaders.Readiness.NotReady
import com.squareup.cardreaders.Readiness.Ready
import com.squareup.cdx.payment.PaymentInteractionEvent.Result.PaymentTerminated.TerminatedReason
import com.squareup.cdx.payment.PaymentInteractionRequest.EmvPaymentInteraction
import com.squareup.cdx.payment.PaymentInteractionRequest.EmvPaymentInteraction.TransactionType.Payment
import com.squareup.cdx.payment.PaymentInteractionRequest.EmvPaymentInteraction.TransactionType.Refund
import com.squareup.cdx.payment.PaymentInteractionRequest.NameOffDipInteraction
import shadow.timber.log.Timber

/**
 * Fixed negative amount sent in place of an authorized amount when starting a name-off-dip
 * interaction.
 */
private const val NAME_OFF_DIP_AMOUNT = -1L

/**
 * Returns true if the payment should be aborted, false if payment should continue.
 */
internal fun PaymentReadiness.shouldAbortPaymentWhenWaitingForRemoval(): Boolean {
  // This when has no else branch, so a new readiness subtype must be added here before the code
  // compiles. Only NotConnected and Tampered abort; a reader in a firmware update, for example,
  // keeps waiting.
  return when (this.emvDipReady) {
    is Ready -> false
    is NotReady.SecureSessionNotReady -> false
    is NotReady.FirmwareUpdateNotReady -> false
    NotReady.InPayment -> false
    NotReady.StaleDippedCard -> false
    NotReady.NotConnected -> true
    NotReady.Tampered -> true
  }
}

/**
 * Any other request kind throws IllegalStateException. EMV requests keep their own timestamp and
 * type, while name-off-dip uses the current system time and is always a purchase.
 */
internal fun PaymentInteractionRequest.toPaymentInteraction():
    ReaderMessage.ReaderInput.PaymentFeatureMessage.StartEmvPaymentInteraction = when (this) {
  is EmvPaymentInteraction -> createEmvPaymentInteraction(
      amountAuthorized,
      currentTimeMillis,
      when (transactionType) {
        Payment -> { CrPaymentTransactionType.CR_PAYMENT_TRANSACTION_TYPE_PURCHASE }
        Refund -> { CrPaymentTransactionType.CR_PAYMENT_TRANSACTION_TYPE_REFUND }
      }
  )
  is NameOffDipInteraction -> {
    createEmvPaymentInteraction(
        NAME_OFF_DIP_AMOUNT,
        System.currentTimeMillis(),
        CrPaymentTransactionType.CR_PAYMENT_TRANSACTION_TYPE_PURCHASE
    )
  }
  else -> error("Can't handle $this here!")
}

/**
 * None, Declined and ProcessingError all become GenericDecline, as does any unlisted message,
 * which is also logged at debug level.
 */
internal fun StandardPaymentMessage.toTerminatedReason(): TerminatedReason {
  return when (this) {
    StandardPaymentMessage.None -> TerminatedReason.GenericDecline
    StandardPaymentMessage.CallYourBank -> TerminatedReason.CallBank
    StandardPaymentMessage.Declined -> TerminatedReason.GenericDecline
    StandardPaymentMessage.NotAccepted -> TerminatedReason.NotAccepted
    StandardPaymentMessage.ProcessingError -> TerminatedReason.GenericDecline
    StandardPaymentMessage.TryAgain -> TerminatedReason.TryAgain
    else -> {
      Timber.d("Unmapped termination standard message: %s", this)
      TerminatedReason.GenericDecline
    }
  }
}
