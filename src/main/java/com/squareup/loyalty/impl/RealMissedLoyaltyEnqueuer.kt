/*
 * Sends missed loyalty opportunities to the server once the tender they belong to has a server id.
 * A caller enqueues a reason with the tender's client id into a relay. While the scope is active,
 * the relay is combined with added-tender events that carry a server id and matched on client id.
 * Each server tender id is sent only once through the loyalty service. Because a PublishRelay
 * replays nothing, opportunities enqueued before onEnterScope subscribes are lost.
 */
package com.squareup.loyalty.impl

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.loyalty.LoyaltyServiceHelper
import com.squareup.loyalty.LoyaltySettings
import com.squareup.loyalty.MissedLoyaltyEnqueuer
import com.squareup.payment.BillPaymentEvents
import com.squareup.permissions.CreatorDetailsHelper
import com.squareup.permissions.EmployeeManagement
import com.squareup.protos.client.CreatorDetails
import com.squareup.protos.client.ISO8601Date
import com.squareup.protos.client.IdPair
import com.squareup.protos.client.bills.Tender
import com.squareup.protos.client.loyalty.RecordMissedLoyaltyOpportunityRequest
import com.squareup.util.Clock
import com.squareup.util.ISO8601Dates
import com.squareup.util.Res
import com.squareup.util.rx2.Observables
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope
import shadow.mortar.Scoped
import java.util.Date
import javax.inject.Inject

@SingleIn(LoggedInScope::class)
class RealMissedLoyaltyEnqueuer @Inject constructor(
  private val loyaltySettings: LoyaltySettings,
  private val employeeManagement: EmployeeManagement,
  private val res: Res,
  private val loyaltyServiceHelper: LoyaltyServiceHelper,
  private val billPaymentEvents: BillPaymentEvents,
  private val clock: Clock
) : MissedLoyaltyEnqueuer, Scoped {

  /**
   * Pairs the prebuilt opportunity with the tender client id, which is the only key used to match
   * it to a later tender event.
   */
  internal data class RecordOpportunity(
    val missedLoyaltyOpportunity: RecordMissedLoyaltyOpportunityRequest.MissedLoyaltyOpportunity,
    val tenderIdPairClientId: String
  )

  /**
   * A hot relay with no buffer, so values only reach an active subscriber.
   */
  private val logReasonsRelay = PublishRelay.create<RecordOpportunity>()

  override fun onEnterScope(scope: MortarScope) {
        /**
         * combineLatest emits the newest pair whenever either side emits, so the match works
         * whether the tender event arrives before or after the enqueue.
         */
        Observables.combineLatest(
            logReasonsRelay,
            billPaymentEvents.onAddedTenderEvent()
                .filter { it.hasServerId() }
        )
            // Match each recorded opportunity with the tender it was enqueued for.
            .filter {
              // Both sides can be stale, so pairs for different tenders are dropped here.
              it.second.tenderIdPair.client_id == it.first.tenderIdPairClientId
            }
            .distinct { it.second.tenderIdPair.server_id }
            .flatMapSingle {
              // Both tokens come from the tender event, because the enqueue call only knows the
              // client id.
              loyaltyServiceHelper.recordMissedLoyaltyOpportunity(
                  RecordMissedLoyaltyOpportunityRequest.Builder()
                      .server_payment_token(it.second.tenderIdPair.server_id)
                      .bill_server_token(it.second.billIdPair.server_id)
                      .missed_loyalty_opportunity(it.first.missedLoyaltyOpportunity)
                      .build()
              ).map { response -> Triple(it.first, it.second, response) }
            }
            .subscribeWith(scope) { }
  }

  override fun enqueueMissedLoyaltyOpportunity(
    reasonForNoStars: Tender.LoyaltyDetails.ReasonForNoStars,
    tenderIdPair: IdPair
  ) {
    // Merchants without a loyalty program never reach the relay.
    if (!loyaltySettings.hasLoyaltyProgram()) {
      return
    }

    // Time and creator are captured at enqueue time, not when the request is sent.
    val missedLoyaltyOpportunity = RecordMissedLoyaltyOpportunityRequest.MissedLoyaltyOpportunity.Builder()
        .reason(reasonForNoStars)
        .event_time(eventTime)
        .creator_details(creatorDetails)
        .build()

    logReasonsRelay.accept(RecordOpportunity(missedLoyaltyOpportunity,
        tenderIdPair.client_id))
  }

  private val eventTime: ISO8601Date
    get() = ISO8601Dates.tryBuildISO8601Date(Date(clock.getCurrentTimeMillis()))

  private val creatorDetails: CreatorDetails?
    get() {
      // A passcode-locked session records no creator, so the field stays null.
      return if (employeeManagement.isPasscodeLocked) null else CreatorDetailsHelper.forEmployeeToken(
          employeeManagement.currentEmployeeToken,
          employeeManagement, res
      )
    }

  /**
   * The subscription was bound to the scope when it was created, so nothing is released here.
   */
  override fun onExitScope() {
  }
}
