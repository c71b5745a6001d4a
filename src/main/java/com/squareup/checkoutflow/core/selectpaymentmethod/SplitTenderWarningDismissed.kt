/*
 * Dismisses the split tender warning by restoring the selection state kept inside the warning
 * state, so the screen returns to what it showed before the warning. It sets no output of its own;
 * any output found on the typed updater is still passed on.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

private class SplitTenderWarningDismissed :
  WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    // Only valid while the split tender warning is showing.
    val currentState = nextState
    check(currentState is SelectMethodWorkflowState.SplitTenderWarningState) {
      "Unexpected WorkflowAction.apply() in $currentState, expected ${SelectMethodWorkflowState.SplitTenderWarningState::class}"
    }
    val updater = SelectMethodStateWorkflow.TypeSafeUpdater<SelectMethodWorkflowState.SplitTenderWarningState, SelectPaymentMethodOutput>(
        currentState, nextState
    )
    // Restoring the stored state keeps its earlier flags and selections instead of building a
    // fresh selection state.
    updater.nextState = updater.currentState.previousSelectMethodState
    nextState = updater.nextState
    updater.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
