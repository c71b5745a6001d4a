/*
 * Declines the card-on-file charge: from ConfirmingChargeCardOnFileState it returns to the
 * previousSelectMethodState saved in that state and emits no output.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

class ConfirmChargeCardOnFileDialogDoNotChargeAction : WorkflowAction<SelectMethodWorkflowState,
    SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    // Applying it in any other state throws IllegalStateException.
    check(current is SelectMethodWorkflowState.ConfirmingChargeCardOnFileState) {
      "Unexpected WorkflowAction.apply() in $current, expected " +
          "${SelectMethodWorkflowState.ConfirmingChargeCardOnFileState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    // The instrumentToken held by the dialog state is dropped; only the saved select-method state
    // carries on.
    typesafe.nextState =
      typesafe.currentState.previousSelectMethodState
    nextState = typesafe.nextState
    typesafe.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
