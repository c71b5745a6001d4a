/*
 * Passes the tender option key chosen on the select method screen to the parent as
 * TenderOptionSelected output. The key is fixed when the action is built, the current state must
 * be the method-selection state, and the output goes through a typed updater whose state and
 * output are then copied onto the workflow updater.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import shadow.com.squareup.workflow.WorkflowAction

private class OnTenderOptionSelectedAction(
  private val tenderOption: TenderOption.TenderOptionKey
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    // Only valid while the select method state is showing.
    val currentState = nextState
    // nextState still holds the state the action was applied to, so this checks the current state.
    check(currentState is SelectMethodWorkflowState.SelectMethodState) {
      "Unexpected WorkflowAction.apply() in $currentState, expected ${SelectMethodWorkflowState.SelectMethodState::class}"
    }
    val updater = SelectMethodStateWorkflow.TypeSafeUpdater<SelectMethodWorkflowState.SelectMethodState, SelectPaymentMethodOutput>(
        currentState, nextState
    )
    updater.setOutput(SelectPaymentMethodOutput.TenderOptionSelected(tenderOption))
    nextState = updater.nextState
    updater.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
