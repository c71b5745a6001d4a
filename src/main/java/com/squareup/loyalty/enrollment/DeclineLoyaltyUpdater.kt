/*
 * Handles declining loyalty. Within one action, the updater moves the state to DeclinedLoyalty and
 * emits NoThanks to the parent.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.enrollment.LoyaltyEnrollmentOutput.NoThanks
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentState.DeclinedLoyalty
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal object DeclineLoyaltyUpdater : (Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>) -> Unit {
  override fun invoke(
    updater: Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>,
  ) {
    updater.setNextState(DeclinedLoyalty)
    updater.setOutput(NoThanks)
  }
}
