/*
 * Backs out of the bill-cancel prompt: from CancellingBillState it restores the
 * previousSelectMethodState stored there and sets no output, so the parent sees only the state
 * change.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.CancellingBillState
import shadow.com.squareup.workflow.WorkflowAction

class CancellingBillDismissAction :
    WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    // Applying it in any other state throws IllegalStateException rather than picking a state to
    // return to.
    check(current is CancellingBillState) {
      "Unexpected WorkflowAction.apply() in $current, expected ${CancellingBillState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    typesafe.nextState = typesafe.currentState.previousSelectMethodState
    nextState = typesafe.nextState
    typesafe.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
