/*
 * Turns an arbitrary block into a workflow action on the payment-method selection state: apply
 * wraps the current state in a TypeSafeUpdater, runs the block against it, then writes back
 * whatever next state and output the block left there.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

class ActionInStateAction(
  private val block: SelectMethodStateWorkflow.TypeSafeUpdater<SelectMethodWorkflowState>.() -> Unit
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    check(current is SelectMethodWorkflowState) {
      "Unexpected WorkflowAction.apply() in $current, expected ${SelectMethodWorkflowState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    typesafe.block()
    nextState = typesafe.nextState
    typesafe.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
