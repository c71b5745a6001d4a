/*
 * Merges the readiness of all card readers into one PaymentReadiness, then overlays the payment
 * workflow's status so that dip and tap show as not ready during a payment or while a dipped card
 * is stale. initialize seeds the status relay and starts the payment workflow with the merged
 * readiness stream. Each workflow rendering feeds back into the relay, and destroy clears those
 * subscriptions. readerReadiness emits nothing until initialize has run, because combineLatest
 * waits for a first status. Swipe bus events are mapped into payment swipe events.
 */
package com.squareup.cdx.payment

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.cardreader.CardDescription
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.Cardreader.Connected
import com.squareup.cardreaders.Cardreader.Connected.ConnectedSmart
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.PaymentReadiness
import com.squareup.cardreaders.Readiness
import com.squareup.cardreaders.Readiness.NotReady
import com.squareup.cardreaders.Readiness.Ready
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.thread.Main
import com.squareup.wavpool.swipe.SwipeBus
import com.squareup.wavpool.swipe.SwipeEvents
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.flowOf
import shadow.com.squareup.workflow.rx2.runAsRx

@SingleIn(AppScope::class)
class RealCardreaderPayments @Inject constructor(
  private val cardreaders: Cardreaders,
  private val paymentWorkflow: PaymentWorkflow,
  @Main private val context: CoroutineContext,
  swipeBus: SwipeBus
) : CardreaderPayments {

  /**
   * Holds the latest workflow status. It stays empty until initialize seeds IDLE.
   */
  private val inPaymentState = BehaviorRelay.create<PaymentStatus>()

  private val allReaderReadiness: Observable<ReaderPaymentReadinessState> =
    cardreaders.cardreadersState.map { it.allCardreaders }.map(::combineReadiness)

  override val readerReadiness: Observable<PaymentReadiness> =
    Observable.combineLatest(
      allReaderReadiness.map { it.combinedPaymentReadinessState },
      inPaymentState,
      BiFunction<PaymentReadiness, PaymentStatus, PaymentReadiness> { combinedPaymentReadiness, paymentState ->
        when (paymentState) {
          PaymentStatus.IDLE -> combinedPaymentReadiness
          // During a payment, dip and both tap methods are blocked, but swipe readiness passes
          // through unchanged.
          PaymentStatus.IN_PAYMENT -> combinedPaymentReadiness.copy(
            emvDipReady = NotReady.InPayment,
            emvTapReady = NotReady.InPayment,
            tmnTapReady = NotReady.InPayment
          )
          // A stale dip blocks dip and EMV tap, while swipe and tmn tap keep their merged values.
          PaymentStatus.STALE_DIP -> combinedPaymentReadiness.copy(
            emvDipReady = NotReady.StaleDippedCard,
            emvTapReady = NotReady.StaleDippedCard
          )
        }
      }
    )

  /**
   * Both successful and failed swipes are merged into one stream. Any other event type throws
   * inside map, which ends this stream with an error.
   */
  override val swipes: Observable<SwipeEvent> = Observable.merge(
    swipeBus.DANGERdoNotUseDirectly().successfulSwipes(),
    swipeBus.DANGERdoNotUseDirectly().failedSwipes()
  ).map { swipe ->
    when (swipe) {
      is SwipeEvents.SuccessfulSwipe -> SwipeEvent.SuccessfulSwipe(
        CardSwipeData(swipe.card, swipe.hasTrack1Data, swipe.hasTrack2Data),
        CardDescription(
          swipe.card.brand,
          swipe.card.pan.unsafeUnmasked(4),
          swipe.card.name
        )
      )
      is SwipeEvents.FailedSwipe -> SwipeEvent.FailedSwipe
      else -> throw IllegalStateException("Unexpected swipe type.")
    }
  }

  private val subs = CompositeDisposable()

  override fun initialize() {
    // Seeding IDLE before the workflow starts lets readerReadiness emit right away from the merged
    // readiness.
    inPaymentState.accept(PaymentStatus.IDLE)
    // The workflow gets a single input that carries the live readiness stream, not a snapshot of
    // it.
    val host = flowOf(PaymentInput(allReaderReadiness)).runAsRx(paymentWorkflow, context = context)
    subs.add(
      host.outputs
        .subscribe { }
    )
    subs.add(
      host.renderingsAndSnapshots
        .subscribe {
          // Each rendering is a PaymentStatus, so workflow state changes reach readerReadiness
          // through the relay.
          inPaymentState.accept(it.rendering)
        }
    )
  }

  override fun destroy() {
    // clear disposes the current subscriptions but leaves the composite usable, so initialize can
    // add new ones later.
    subs.clear()
  }

  override fun startPaymentInteraction(
    paymentInteraction: PaymentInteractionRequest
  ): PaymentInteraction =
    paymentWorkflow.startPaymentInteraction(paymentInteraction)

  override fun sendReaderPowerupHint(timeoutSeconds: Int) {
    // blockingFirst blocks the calling thread until cardreadersState emits. Only ConnectedSmart
    // readers receive the hint.
    cardreaders.cardreadersState.blockingFirst().allCardreaders.forEach { cardreader ->
      if (cardreader is ConnectedSmart) {
        cardreader.sendMessage(
          PaymentFeatureMessage.SendReaderPowerupHint(timeoutSeconds)
        )
      }
    }
  }
}

/**
 * Each method is folded on its own, so dip readiness can come from one reader and swipe from
 * another. The reader list is kept alongside the result.
 */
fun combineReadiness(readers: Collection<Cardreader>): ReaderPaymentReadinessState {
  return ReaderPaymentReadinessState(
    PaymentReadiness(
      emvDipReady = readers.foldReadiness { it.emvDipReady },
      emvTapReady = readers.foldReadiness { it.emvTapReady },
      swipeReady = readers.foldReadiness { it.swipeReady },
      tmnTapReady = readers.foldReadiness { it.tmnTapReady }
    ),
    readers
  )
}

// The first ready reader wins; otherwise the last reader's readiness is reported.
private fun Collection<Cardreader>.foldReadiness(
  operation: (
    PaymentReadiness
  ) -> Readiness
): Readiness =
  map { cardreader ->
    if (cardreader is Connected) {
      operation(cardreader.paymentReadiness)
    } else {
      // A disconnected reader counts as NotConnected for every method.
      NotReady.NotConnected
    }
  }.fold(
    initial = NotReady.NotConnected as Readiness,
    operation = { acc, readiness ->
      if (acc is Ready) {
        // For example, [NotReady A, Ready, NotReady B] yields Ready, and [NotReady A, NotReady B]
        // yields B. An empty collection returns the initial NotConnected.
        acc
      } else {
        readiness
      }
    }
  )
