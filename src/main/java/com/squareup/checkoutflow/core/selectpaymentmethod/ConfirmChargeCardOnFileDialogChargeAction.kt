/*
 * Confirms a card-on-file charge: from ConfirmingChargeCardOnFileState it emits SpecificCardOnFile
 * carrying that state's instrumentToken, and assigns no new state.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

class ConfirmChargeCardOnFileDialogChargeAction : WorkflowAction<SelectMethodWorkflowState,
    SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    // Throws IllegalStateException in any other state, since the instrument token is read from
    // this one.
    check(current is SelectMethodWorkflowState.ConfirmingChargeCardOnFileState) {
      "Unexpected WorkflowAction.apply() in $current, expected " +
          "${SelectMethodWorkflowState.ConfirmingChargeCardOnFileState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    typesafe.setOutput(
        SelectPaymentMethodOutput.SpecificCardOnFile(typesafe.currentState.instrumentToken)
    )
    nextState = typesafe.nextState
    // Passes the SpecificCardOnFile output up to the workflow updater.
    typesafe.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
