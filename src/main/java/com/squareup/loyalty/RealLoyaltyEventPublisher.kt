/*
 * Turns each added-tender result into a MaybeLoyaltyEvent on a replaying relay. It decides whether
 * the buyer sees a loyalty screen, a completed-enrollment event or no loyalty at all, and it
 * enqueues a missed-loyalty record when a tender gets no points. maybeTriggerLoyaltyEvent picks a
 * loyalty status and sends the tender to handleNoLoyaltyEvent or handleLoyaltyEvent. Earning
 * events for buyers already enrolled by phone also go to automaticAccrualRelay, which accrues
 * points only through the subscription made in onEnterScope.
 */
package com.squareup.loyalty

import androidx.annotation.VisibleForTesting
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.loyalty.MaybeLoyaltyEvent.CompletedLoyaltyEvent
import com.squareup.loyalty.MaybeLoyaltyEvent.LoyaltyEvent
import com.squareup.loyalty.MaybeLoyaltyEvent.LoyaltyEvent.EventContext
import com.squareup.loyalty.MaybeLoyaltyEvent.LoyaltyEvent.Type.EARN_POINTS
import com.squareup.loyalty.MaybeLoyaltyEvent.NonLoyaltyEvent
import com.squareup.payment.AddedTenderEvent
import com.squareup.protos.client.bills.AddedTender.LoyaltyStatus.LoyaltyProgramType.PRIMARY
import com.squareup.protos.client.bills.Tender.LoyaltyDetails.ReasonForNoStars.CLIENT_DISABLED_LOYALTY
import com.squareup.protos.client.bills.Tender.LoyaltyDetails.ReasonForNoStars.MISSING_LOYALTY_INFO
import com.squareup.protos.client.bills.Tender.LoyaltyDetails.ReasonForNoStars.PURCHASE_DID_NOT_QUALIFY
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature.LOYALTY_ENROLLMENT_WORKFLOW
import com.squareup.settings.server.Features.Feature.LOYALTY_HANDLE_RETURN_ITEMS
import com.squareup.user.UserToken
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(LoggedInScope::class)
class RealLoyaltyEventPublisher @Inject constructor(
  private val loyaltySettings: LoyaltySettings,
  @UserToken private val unitToken: String,
  private val features: Features,
  private val missedLoyaltyEnqueuer: MissedLoyaltyEnqueuer,
  private val loyaltyServiceHelper: LoyaltyServiceHelper
) : LoyaltyEventPublisher, Scoped {

  /**
   * A BehaviorRelay replays the latest event, so a subscriber that arrives after the tender was
   * added still receives it.
   */
  @VisibleForTesting
  val maybeLoyaltyEventPublisher: BehaviorRelay<MaybeLoyaltyEvent> =
      BehaviorRelay.create<MaybeLoyaltyEvent>()

  override val maybeLoyaltyEvent: Observable<MaybeLoyaltyEvent>
    get() = maybeLoyaltyEventPublisher

  override val loyaltyEvent: Observable<LoyaltyEvent>
    get() = maybeLoyaltyEvent
        .ofType(LoyaltyEvent::class.java)

  /**
   * A PublishRelay keeps nothing, so an event accepted while nothing is subscribed is not accrued.
   */
  private val automaticAccrualRelay = PublishRelay.create<LoyaltyEvent>()

  override fun maybeTriggerLoyaltyEvent(addedTenderEvent: AddedTenderEvent) {
    val addedTender = addedTenderEvent.addedTender
    // Prefers the PRIMARY program's status and falls back to the first entry; an empty list gives
    // null.
    val loyaltyStatus =
      addedTender.loyalty_status.firstOrNull { status -> status.type == PRIMARY }
          ?: addedTender.loyalty_status.getOrNull(0)

    // A missing status or punch status, disabled loyalty screens, or a cart with return items that
    // the server handles each take the no-loyalty path.
    if (loyaltyStatus?.punch_status == null ||
      !loyaltySettings.isLoyaltyScreensEnabled ||
      serverHandlesReturnItems(addedTenderEvent)
    ) {
      handleNoLoyaltyEvent(addedTenderEvent)
    } else {
      val loyaltyEvent =
        MaybeLoyaltyEvent.createLoyaltyEventFromLoyaltyStatus(
            tenderIdPair = addedTenderEvent.tenderIdPair,
            billIdPair = addedTenderEvent.billIdPair,
            tenderTypeForLogging = addedTenderEvent.tenderType,
            cart = addedTenderEvent.cart,
            isEnrolled = loyaltyStatus.is_enrolled,
            punchStatus = loyaltyStatus.punch_status,
            eventContext = EventContext.ADD_TENDERS_RESPONSE,
            unitToken = unitToken,
            shouldAutomaticallyAccrue = false,
            isOfflineModeTransaction = false
        )

      handleLoyaltyEvent(loyaltyEvent, addedTenderEvent)
    }
  }

  /**
   * Publishes a NonLoyaltyEvent first. Disabled screens are reported before an active program;
   * with screens enabled and no active program, nothing is enqueued.
   */
  private fun handleNoLoyaltyEvent(addedTenderEvent: AddedTenderEvent) {
    publishNonLoyaltyEvent(addedTenderEvent)
    when {
      !loyaltySettings.isLoyaltyScreensEnabled ->
        missedLoyaltyEnqueuer.enqueueMissedLoyaltyOpportunity(
            CLIENT_DISABLED_LOYALTY,
            addedTenderEvent.tenderIdPair
        )
      loyaltySettings.isLoyaltyProgramActive ->
        missedLoyaltyEnqueuer.enqueueMissedLoyaltyOpportunity(
            MISSING_LOYALTY_INFO,
            addedTenderEvent.tenderIdPair
        )
    }
  }

  /**
   * Publishes a loyalty event, if available.
   */
  private fun handleLoyaltyEvent(
    loyaltyEvent: LoyaltyEvent,
    addedTenderEvent: AddedTenderEvent
  ) {
    // A non-earning event is recorded as missed even when its screen is still shown below.
    if (loyaltyEvent.type != EARN_POINTS) {
      missedLoyaltyEnqueuer.enqueueMissedLoyaltyOpportunity(
          PURCHASE_DID_NOT_QUALIFY,
          addedTenderEvent.tenderIdPair
      )
    }
    val shouldShowLoyalty = loyaltyEvent.type == EARN_POINTS || shouldAlwaysShowLoyaltyScreen()

    // The phoneToken null check here is what the !! further down relies on.
    val shouldShowEnrollment = features.isEnabled(LOYALTY_ENROLLMENT_WORKFLOW) &&
      shouldShowLoyalty &&
      loyaltyEvent.isEnrolledWithPhone &&
      loyaltyEvent.phoneToken != null

    // Enrollment is checked before the plain loyalty screen, because an enrollment event also
    // meets shouldShowLoyalty.
    when {
      shouldShowEnrollment -> {
        // The customer is already enrolled with a phone number, so earned points are accrued
        // automatically.
        if (loyaltyEvent.type == EARN_POINTS) {
          automaticAccrualRelay
              .accept(loyaltyEvent)
        }

        val phoneToken = loyaltyEvent.phoneToken
        maybeLoyaltyEventPublisher.accept(CompletedLoyaltyEvent(loyaltyEvent, phoneToken!!))
      }

      shouldShowLoyalty -> maybeLoyaltyEventPublisher.accept(loyaltyEvent)
      else -> publishNonLoyaltyEvent(addedTenderEvent)
    }
  }

  /**
   * A null return_line_items list counts as having no returns.
   */
  private fun serverHandlesReturnItems(addedTenderEvent: AddedTenderEvent) =
    features.isEnabled(LOYALTY_HANDLE_RETURN_ITEMS) &&
      addedTenderEvent.cart.return_line_items?.isNotEmpty() == true

  private fun shouldAlwaysShowLoyaltyScreen(): Boolean {
    return loyaltySettings.showNonQualifyingLoyaltyEvents() &&
      loyaltySettings.isLoyaltyProgramActive
  }

  private fun publishNonLoyaltyEvent(addedTenderEvent: AddedTenderEvent) {
    maybeLoyaltyEventPublisher.accept(
        NonLoyaltyEvent(
            addedTenderEvent.tenderIdPair,
            addedTenderEvent.billIdPair
        ))
  }

  /**
   * Accrues points for the loyalty events queued for automatic accrual while in scope.
   */
  override fun onEnterScope(scope: MortarScope) {
    // Each queued event starts an accrual request through flatMapSingle. The results are ignored,
    // and the subscription is tied to the entered scope.
    automaticAccrualRelay
        .flatMapSingle { loyaltyEvent ->
          loyaltyServiceHelper.accumulateLoyaltyWhenAlreadyEnrolled(loyaltyEvent)
        }
        .subscribeWith(scope) {}
  }

  override fun onExitScope() {
  }
}
