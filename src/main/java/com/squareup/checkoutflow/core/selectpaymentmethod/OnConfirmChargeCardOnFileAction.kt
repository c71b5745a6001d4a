/*
 * Moves the workflow from the method-selection state into the state that confirms charging a card
 * on file, carrying the tendered amount, the optional instrument token and the card name and
 * number. Changes pass through a typed updater built from the checked current state, then go back
 * to the workflow updater.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.protos.common.Money
import shadow.com.squareup.workflow.WorkflowAction

private class OnConfirmChargeCardOnFileAction(
  private val tenderedAmount: Money,
  private val instrumentToken: String?,
  private val cardNameAndNumber: String
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    // Only valid while the select method state is showing.
    val currentState = nextState
    // Any other state throws IllegalStateException, because the new state is built from the
    // selection state.
    check(currentState is SelectMethodWorkflowState.SelectMethodState) {
      "Unexpected WorkflowAction.apply() in $currentState, expected ${SelectMethodWorkflowState.SelectMethodState::class}"
    }
    val updater = SelectMethodStateWorkflow.TypeSafeUpdater<SelectMethodWorkflowState.SelectMethodState, SelectPaymentMethodOutput>(
        currentState, nextState
    )
    updater.nextState = SelectMethodWorkflowState.ConfirmingChargeCardOnFileState(
        currentState = updater.currentState,
        tenderedAmount = tenderedAmount,
        instrumentToken = instrumentToken,
        cardNameAndNumber = cardNameAndNumber
    )
    // The typed updater's state and any output are copied back here so the workflow receives them.
    nextState = updater.nextState
    updater.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
