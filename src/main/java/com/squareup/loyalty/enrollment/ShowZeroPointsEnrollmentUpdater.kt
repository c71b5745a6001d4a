/*
 * Moves enrollment to ShowingZeroPointsEnrollment, carrying the event this updater was built with.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.MaybeLoyaltyEvent
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.ShowingZeroPointsEnrollment
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class ShowZeroPointsEnrollmentUpdater(
  private val event: MaybeLoyaltyEvent,
) : (Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>) -> Unit {
  override fun invoke(
    updater: Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>,
  ) {
    // The cast throws ClassCastException for any MaybeLoyaltyEvent that is not a LoyaltyEvent, so
    // callers must build this updater only with a LoyaltyEvent.
    updater.setNextState(
        ShowingZeroPointsEnrollment(
            event as MaybeLoyaltyEvent.LoyaltyEvent
        )
    )
  }
}
