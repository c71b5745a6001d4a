/*
 * Asks the parent to turn contactless back on by emitting ReenableContactless. The output goes out
 * only from the method-selection state and passes through a typed updater whose state and output
 * are copied back onto the workflow updater.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

private class OnReenableContactlessClickedAction :
  WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    // Only valid while the select method state is showing.
    val currentState = nextState
    // Any other state fails here, so the request never leaves while another screen state is
    // active.
    check(currentState is SelectMethodWorkflowState.SelectMethodState) {
      "Unexpected WorkflowAction.apply() in $currentState, expected ${SelectMethodWorkflowState.SelectMethodState::class}"
    }
    val updater = SelectMethodStateWorkflow.TypeSafeUpdater<SelectMethodWorkflowState.SelectMethodState, SelectPaymentMethodOutput>(
        currentState, nextState
    )
    updater.setOutput(SelectPaymentMethodOutput.ReenableContactless)
    nextState = updater.nextState
    updater.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
