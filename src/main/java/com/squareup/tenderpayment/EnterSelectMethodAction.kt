/*
 * Workflow action that sets a given InSelectMethod state as the next state, so the caller decides
 * its restart data and toast.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

internal class EnterSelectMethodAction(
  private val name: String,
  private val state: TenderPaymentWorkflowState.InSelectMethod
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {

  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The stored state object becomes the next state as it is; no output is emitted.
    nextState = state
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
