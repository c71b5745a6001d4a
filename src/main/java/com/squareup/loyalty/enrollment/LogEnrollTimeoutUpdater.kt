/*
 * Logs an enrollment timeout to loyalty analytics and then emits NewSale. The log is tagged with
 * the state held by the given RenderEnrollmentAction.
 */
package com.squareup.loyalty.enrollment

import com.squareup.loyalty.enrollment.LoyaltyEnrollmentOutput.NewSale
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class LogEnrollTimeoutUpdater(
  private val action: RenderEnrollmentAction
) : (Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>) -> Unit {
  override fun invoke(
    updater: Updater<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput>,
  ) {
    // The tag is the state's simple class name. For the DeclinedLoyalty object it is
    // "DeclinedLoyalty".
    action.workflow.loyaltyAnalytics.logActionEnrollTimeout(action.state.javaClass.simpleName)
    updater.setOutput(NewSale)
  }
}
