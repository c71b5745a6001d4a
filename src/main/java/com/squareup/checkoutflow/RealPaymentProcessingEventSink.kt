/*
 * Tracks one payment lifecycle and publishes how it ended. paymentStarted sets the awaiting flag.
 * Each of the four outcome methods emits its PaymentProcessingResult on a shared relay and then
 * clears the flag through markComplete. Calls made out of order are only logged at debug level
 * with an IllegalStateException attached, not thrown, so the flag always ends up reset.
 */
package com.squareup.checkoutflow

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.protos.client.bills.CancelBillRequest
import io.reactivex.Observable
import javax.inject.Inject
import shadow.timber.log.Timber

@SingleIn(ActivityScope::class)
class RealPaymentProcessingEventSink @Inject constructor() : PaymentProcessingEventSink {

  private val onPaymentProcessingComplete: PublishRelay<PaymentProcessingResult> = PublishRelay.create()
  /**
   * This flag is true between paymentStarted and the next outcome call, and a second start in that
   * window logs a dangling event.
   */
  private var awaitingPaymentProcessingComplete = false

  override fun paymentStarted() {
    if (awaitingPaymentProcessingComplete) {
      Timber.d("Dangling payment lifecycle event.", IllegalStateException())
    }

    Timber.d("Starting checkout flow.")
    awaitingPaymentProcessingComplete = true
  }

  override fun onPaymentProcessingComplete(): Observable<PaymentProcessingResult> {
    return onPaymentProcessingComplete
  }

  override fun paymentCanceled(reason: CancelBillRequest.CancelBillType) {
    // The result is emitted before markComplete runs, so subscribers see the flag still set.
    onPaymentProcessingComplete.accept(PaymentProcessingResult.PaymentCancelled(reason))
    markComplete()
  }

  override fun paymentCompleted() {
    onPaymentProcessingComplete.accept(PaymentProcessingResult.PaymentCompleted)
    markComplete()
  }

  override fun divertedToOnboarding() {
    onPaymentProcessingComplete.accept(PaymentProcessingResult.DivertToOnboarding)
    markComplete()
  }

  override fun collectNextTender() {
    onPaymentProcessingComplete.accept(PaymentProcessingResult.CollectNextTender)
    markComplete()
  }

  private fun markComplete() {
    if (!awaitingPaymentProcessingComplete) {
      Timber.d("Checkout flow completed", IllegalStateException("Not currently in the checkout flow."))
    } else {
      Timber.d("Checkout flow completed")
    }

    awaitingPaymentProcessingComplete = false
  }
}
