package com.squareup.loyalty.enrollment

import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action

/**
 * Maps an enrollment timeout to an action that logs the timeout for the current
 * [LoyaltyEnrollmentState] and starts a new sale.
 */
internal class RenderEnrollmentAction(
  internal val workflow: RealInnerLoyaltyEnrollmentWorkflow,
  internal val state: LoyaltyEnrollmentState
) : (Unit) -> WorkflowAction<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput> {

  /**
   * The Unit argument carries nothing. The logged name comes from the state captured when this
   * instance was built.
   */
  override fun invoke(
    unit: Unit
  ): WorkflowAction<LoyaltyEnrollmentState, LoyaltyEnrollmentOutput> {
    return workflow.action(
      update = LogEnrollTimeoutUpdater(this)
    )
  }
}
