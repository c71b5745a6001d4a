/*
 * Leaves the permission-check step of bill cancellation by restoring the select-method state saved
 * in CancellingBillCheckingPermissionsState, without setting any output.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

class CancellingBillCheckingPermissionsCancelledAction : WorkflowAction<SelectMethodWorkflowState,
    SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    // Throws IllegalStateException if applied in any other state, because only this state holds
    // previousSelectMethodState.
    check(current is SelectMethodWorkflowState.CancellingBillCheckingPermissionsState) {
      "Unexpected WorkflowAction.apply() in $current, expected " +
          "${SelectMethodWorkflowState.CancellingBillCheckingPermissionsState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    typesafe.nextState =
      typesafe.currentState.previousSelectMethodState
    nextState = typesafe.nextState
    typesafe.output?.let { setOutput(it) }
  }

  /**
   * Names the instance by its hash code only.
   */
  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
