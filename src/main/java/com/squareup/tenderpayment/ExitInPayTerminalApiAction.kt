/*
 * Workflow action that emits SuccessfullyComplete and sets no next state, so the current state is
 * kept.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

/**
 * Leaves the pay terminal API step by emitting [TenderPaymentOutput.SuccessfullyComplete].
 */
internal class ExitInPayTerminalApiAction(
  private val name: String
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {

  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The output is fixed, so every instance emits the same value whatever state it runs in.
    setOutput(TenderPaymentOutput.SuccessfullyComplete)
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
