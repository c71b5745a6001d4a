/*
 * Emits NewSale as the workflow output and leaves the enrollment state unchanged, so the parent
 * can start a new sale.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.enrollment.LoyaltyEnrollmentOutput.NewSale
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal object CreateWaitingForLoyaltyScreenUpdater : (Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>) -> Unit {
  override fun invoke(
    updater: Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>,
  ) {
    updater.setOutput(NewSale)
  }
}
