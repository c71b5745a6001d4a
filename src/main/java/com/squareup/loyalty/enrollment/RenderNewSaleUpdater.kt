/*
 * The whole action is emitting NewSale to the parent; the enrollment state is left as it was.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.enrollment.LoyaltyEnrollmentOutput.NewSale
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal object RenderNewSaleUpdater : (Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>) -> Unit {
  override fun invoke(
    updater: Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>,
  ) {
    updater.setOutput(NewSale)
  }
}
