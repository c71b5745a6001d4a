/*
 * Reports that contactless payment was chosen. The action first checks that the workflow is in the
 * method-selection state, then sets PayContactless on a typed updater and copies that updater's
 * state and output back onto the workflow updater, assigning no new state itself.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

private class OnContactlessSelectedAction :
  WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    // Only valid while the select method state is showing.
    val currentState = nextState
    // Applied in any other state, such as the split tender warning, it throws
    // IllegalStateException before any output is emitted.
    check(currentState is SelectMethodWorkflowState.SelectMethodState) {
      "Unexpected WorkflowAction.apply() in $currentState, expected ${SelectMethodWorkflowState.SelectMethodState::class}"
    }
    val updater = SelectMethodStateWorkflow.TypeSafeUpdater<SelectMethodWorkflowState.SelectMethodState, SelectPaymentMethodOutput>(
        currentState, nextState
    )
    updater.setOutput(SelectPaymentMethodOutput.PayContactless)
    nextState = updater.nextState
    updater.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
