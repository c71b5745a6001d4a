/*
 * Carries one payment request between a caller and the workflow that handles it. Actions come in
 * through a subject that keeps only the latest one. Events go out through a subject that replays
 * the last one. That event stream ends after a fatal error or a result. The class also decides,
 * per request type, whether a reader is ready.
 */
package com.squareup.cdx.payment

import com.squareup.cardreaders.PaymentReadiness
import com.squareup.cardreaders.Readiness
import com.squareup.cdx.payment.PaymentInteractionRequest.EmvPaymentInteraction
import com.squareup.cdx.payment.PaymentInteractionRequest.NameOffDipInteraction
import com.squareup.cdx.payment.PaymentInteractionRequest.TmnPaymentInteraction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject

/**
 * Internal implementation of [PaymentInteraction] that includes
 * methods for consuming actions and publishing events.
 */
data class RealPaymentInteraction(
  val request: PaymentInteractionRequest
) : PaymentInteraction {

  val actions: BehaviorSubject<PaymentInteractionAction> = BehaviorSubject.create()
  /**
   * Replay size 1 means a late subscriber gets only the most recent event, followed by any later
   * ones.
   */
  private val eventsSubject: ReplaySubject<PaymentInteractionEvent> = ReplaySubject.create(1)

  /**
   * Callers of this method should make sure any receivers are ready before it is called.
   */
  override fun sendAction(action: PaymentInteractionAction) {
    actions.onNext(action)
  }

  override val events: ReplaySubject<PaymentInteractionEvent>
    get() = eventsSubject

  fun publishEvent(event: PaymentInteractionEvent) {
    eventsSubject.onNext(event)
    // Terminal events complete the stream, so any event published after one is never delivered.
    if (event is PaymentInteractionEvent.FatalError || event is PaymentInteractionEvent.Result) {
      eventsSubject.onComplete()
    }
  }

  fun isReaderReady(paymentReadinessState: PaymentReadiness): Boolean = when (request) {
    is EmvPaymentInteraction, NameOffDipInteraction -> {
      // EMV and name-off-dip requests accept either dip or tap readiness; for example, dip not
      // ready but tap ready gives true.
      paymentReadinessState.emvDipReady is Readiness.Ready ||
          paymentReadinessState.emvTapReady is Readiness.Ready
    }
    is TmnPaymentInteraction -> {
      paymentReadinessState.tmnTapReady is Readiness.Ready
    }
  }
}
