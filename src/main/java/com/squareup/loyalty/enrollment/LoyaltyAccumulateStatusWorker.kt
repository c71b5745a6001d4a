/*
 * Sends the loyalty accrual request for an enrolling customer and races it against a five-second
 * timer. The workflow gets either the service's result or a ShowAllDone carrying the same loyalty
 * event. The state's enroll type decides whether a prefilled contact or a manually keyed phone is
 * sent.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.AccumulateLoyaltyStatusResult
import com.squareup.loyalty.LoyaltyRulesFormatter
import com.squareup.loyalty.LoyaltyServiceHelper
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.AccumulateType.UsingManual
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.AccumulateType.UsingPrefilled
import com.squareup.protos.client.loyalty.LoyaltyStatus
import com.squareup.thread.Main
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.PublisherWorker

internal class LoyaltyAccumulateStatusWorker(
  val state: LoyaltyEnrollmentState.Accumulating,
  @Main private val mainScheduler: Scheduler,
  private val loyaltyServiceHelper: LoyaltyServiceHelper,
  private val loyaltyRulesFormatter: LoyaltyRulesFormatter
) : PublisherWorker<AccumulateLoyaltyStatusResult>() {
  override fun runPublisher(): Publisher<out AccumulateLoyaltyStatusResult> {
    // Falls back to the "all done" result if the service has not answered within 5 seconds.
    val waitLoyaltyService =
      Single.timer(5L, TimeUnit.SECONDS, mainScheduler)
          .map { AccumulateLoyaltyStatusResult.ShowAllDone(state.loyaltyEvent) }

    // A prefilled phone sends its contact token and prefill source, while a keyed-in phone sends
    // no token and the keyed-in accrual reason.
    val standardAccumulate = when (val enrollType = state.enrollType) {
      is UsingPrefilled -> loyaltyServiceHelper.accumulateLoyaltyWhenEnrolling(
          eventToken = state.loyaltyEvent,
          phoneNumber = enrollType.prefilledPhone.phone,
          contactToken = enrollType.prefilledPhone.phoneToken,
          reasonForPointAccrual = enrollType.prefilledPhone.prefillSource,
          termsAccepted = loyaltyRulesFormatter.generateTosAcceptance()
      )
      is UsingManual -> loyaltyServiceHelper.accumulateLoyaltyWhenEnrolling(
          eventToken = state.loyaltyEvent,
          phoneNumber = enrollType.phone,
          contactToken = null,
          reasonForPointAccrual = LoyaltyStatus.ReasonForPointAccrual.ACCRUAL_REASON_PHONE_KEYED_IN,
          termsAccepted = loyaltyRulesFormatter.generateTosAcceptance()
      )
    }

    // ambArray mirrors whichever source signals first, success or error, and disposes the other; a
    // reply at three seconds wins, while at six seconds the timer wins.
    return Single.ambArray(
            waitLoyaltyService,
            standardAccumulate
        )
        .observeOn(mainScheduler)
        .toFlowable()
  }

  /**
   * Equal states make the workflow keep the running worker instead of restarting the request on
   * each render.
   */
  override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
    return otherWorker is LoyaltyAccumulateStatusWorker && state == otherWorker.state
  }
}
