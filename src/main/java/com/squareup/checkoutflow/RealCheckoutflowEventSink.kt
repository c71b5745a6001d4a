/*
 * Broadcasts checkout events through one relay per activity scope: onStartProcessingTender pushes
 * a ProcessingTender event, and onCheckoutflowEvent exposes the stream.
 */
package com.squareup.checkoutflow

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject

@SingleIn(ActivityScope::class)
class RealCheckoutflowEventSink @Inject constructor() : CheckoutflowEventSink {
  /**
   * A PublishRelay replays nothing, so late subscribers miss earlier events.
   */
  private val onCheckoutflowEvent: PublishRelay<CheckoutflowEvent> = PublishRelay.create()

  override fun onCheckoutflowEvent(): Observable<CheckoutflowEvent> = onCheckoutflowEvent

  internal fun onStartProcessingTender(
    paymentType: CheckoutflowEvent.PaymentProcessingType
  ) {
    onCheckoutflowEvent.accept(CheckoutflowEvent.ProcessingTender(paymentType))
  }
}
