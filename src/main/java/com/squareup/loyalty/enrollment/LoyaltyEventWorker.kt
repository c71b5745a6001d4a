/*
 * Produces one MaybeLoyaltyEvent for a single tender by racing the publisher's matching events
 * against a five-second timer on the main scheduler. Whichever side emits first wins, the other is
 * dropped, and the result is delivered on the main scheduler. When the timer wins, the props'
 * point estimate and the loyalty settings decide between a plain non-loyalty result and a loyalty
 * event built from the estimate.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.LoyaltyEventPublisher
import com.squareup.loyalty.LoyaltySettings
import com.squareup.loyalty.MaybeLoyaltyEvent
import com.squareup.loyalty.MaybeLoyaltyEvent.LoyaltyEvent.Type.EARN_POINTS
import com.squareup.loyalty.MaybeLoyaltyEvent.LoyaltyEvent.Type.ENROLL_WITHOUT_EARNING_POINTS
import com.squareup.loyalty.MaybeLoyaltyEvent.NonLoyaltyEvent
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps.PointEstimateFallback
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps.PointEstimateFallback.EstimateBill
import com.squareup.thread.Main
import io.reactivex.Observable
import io.reactivex.Scheduler
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.PublisherWorker
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * Emits the first loyalty event received via LoyaltyEventPublisher that matches the props' tender.
 * Additionally creates a timeout of [TIMEOUT_SECONDS] that emits a fallback event built from the
 * props' point estimate, whichever comes first.
 */
internal class LoyaltyEventWorker(
  @param:Main private val mainScheduler: Scheduler,
  private val loyaltySettings: LoyaltySettings,
  private val loyaltyEventPublisher: LoyaltyEventPublisher,
  private val props: LoyaltyEnrollmentProps
) : PublisherWorker<MaybeLoyaltyEvent>() {

  override fun runPublisher(): Publisher<out MaybeLoyaltyEvent> {
    val timeoutObservable: Observable<MaybeLoyaltyEvent> =
      Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS, mainScheduler)
        .map<MaybeLoyaltyEvent> { timeoutFallback(props.pointEstimateFallback) }
    // Only events for which matchesOtherTenderIdPair accepts the props' tender id pair can reach
    // the race; events for other tenders are discarded.
    val loyaltyEventObservable: Observable<MaybeLoyaltyEvent> = loyaltyEventPublisher.maybeLoyaltyEvent
        .filter { maybeLoyaltyEvent -> maybeLoyaltyEvent.matchesOtherTenderIdPair(props.tenderIdPair) }

    // ambArray keeps only the source that emits first, and firstOrError ends the stream after that
    // one item, so a real event arriving after the timeout is ignored.
    return Observable.ambArray(timeoutObservable, loyaltyEventObservable)
        .firstOrError()
        .observeOn(mainScheduler)
        .toFlowable()
  }

  private fun timeoutFallback(pointEstimateFallback: PointEstimateFallback): MaybeLoyaltyEvent {
    // Without a bill estimate, or with loyalty screens disabled, the fallback carries only the
    // tender id pair and no loyalty data.
    if (pointEstimateFallback !is EstimateBill || !loyaltySettings.isLoyaltyScreensEnabled) {
      return NonLoyaltyEvent(props.tenderIdPair, null)
    }
    // Example: with non-qualifying events hidden and claimablePoints 0, the result is a
    // NonLoyaltyEvent; with them shown, the same estimate becomes an ENROLL_WITHOUT_EARNING_POINTS
    // event.
    if (!loyaltySettings.showNonQualifyingLoyaltyEvents() && pointEstimateFallback.claimablePoints <= 0) {
      return NonLoyaltyEvent(props.tenderIdPair, null)
    }

    // The estimated claimable points fill both point fields, and the event type is EARN_POINTS
    // only when that count is above zero.
    return MaybeLoyaltyEvent.LoyaltyEvent(
        props.tenderIdPair,
        pointEstimateFallback.billIdPair,
        pointEstimateFallback.tenderType,
        pointEstimateFallback.cart,
        if (pointEstimateFallback.claimablePoints > 0) EARN_POINTS else ENROLL_WITHOUT_EARNING_POINTS,
        false,
        false,
        pointEstimateFallback.claimablePoints,
        pointEstimateFallback.claimablePoints,
        DEFAULT_ESTIMATION_ERROR_MESSAGE,
        false,
        null,
        null,
        0,
        0,
        null
    )
  }

  /**
   * Equal props count as the same work, so a re-render with unchanged props keeps the running race
   * instead of restarting the timer.
   */
  override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean =
      otherWorker is LoyaltyEventWorker && props == otherWorker.props

  companion object {
    private const val TIMEOUT_SECONDS = 5L
  }
}

private const val DEFAULT_ESTIMATION_ERROR_MESSAGE = "TODO(LOYALTY-4114)"
