/*
 * Bridges NfcStatusDisplay callbacks onto an Rx emitter, pushing one NfcStatusChanged item onto
 * the PaymentInputHandlerOutput stream for each callback.
 */
package com.squareup.tenderpayment

import com.squareup.cardreader.CardReaderId
import com.squareup.tenderpayment.PaymentInputHandlerOutput.NfcStatusChanged.ContactlessReaderAdded
import com.squareup.tenderpayment.PaymentInputHandlerOutput.NfcStatusChanged.ContactlessReaderReadyForPayment
import com.squareup.tenderpayment.PaymentInputHandlerOutput.NfcStatusChanged.ContactlessReaderRemoved
import com.squareup.tenderpayment.PaymentInputHandlerOutput.NfcStatusChanged.ContactlessReaderTimedOut
import com.squareup.ui.NfcProcessor.NfcStatusDisplay

import io.reactivex.ObservableEmitter

/**
 * Each callback drops the reader id and emits a singleton, so subscribers cannot tell which reader
 * changed. Two readers reporting the same event produce two identical items. The constructor is
 * internal, so only code in this module can wrap an emitter.
 */
class NfcStatusEmitter internal constructor(private val emitter: ObservableEmitter<PaymentInputHandlerOutput>) :
  NfcStatusDisplay {
  override fun contactlessReaderReadyForPayment(cardReaderId: CardReaderId) {
    emitter.onNext(ContactlessReaderReadyForPayment)
  }

  override fun contactlessReaderTimedOut(cardReaderId: CardReaderId) {
    emitter.onNext(ContactlessReaderTimedOut)
  }

  override fun contactlessReaderAdded(cardReaderId: CardReaderId) {
    emitter.onNext(ContactlessReaderAdded)
  }

  override fun contactlessReaderRemoved(cardReaderId: CardReaderId) {
    emitter.onNext(ContactlessReaderRemoved)
  }
}
