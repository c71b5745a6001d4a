/*
 * Handles choosing a paired buyer terminal while in SelectMethodState: it emits PayTerminalApi
 * with that terminal's serial and leaves the state as the updater held it.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.common.buyerterminalsettings.BuyerTerminalSettings
import shadow.com.squareup.workflow.WorkflowAction

class OnBuyerTerminalSelectedAction(
  private val buyerTerminal: BuyerTerminalSettings.PairedBuyerTerminal
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    // Only valid in SelectMethodState; any other state throws IllegalStateException.
    check(current is SelectMethodWorkflowState.SelectMethodState) {
      "Unexpected WorkflowAction.apply() in $current, expected " +
          "${SelectMethodWorkflowState.SelectMethodState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    typesafe.setOutput(SelectPaymentMethodOutput.PayTerminalApi(buyerTerminal.serial))
    nextState = typesafe.nextState
    typesafe.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
