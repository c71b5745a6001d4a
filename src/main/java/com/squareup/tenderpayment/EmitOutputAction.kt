/*
 * Workflow action that leaves the state as it is and emits the output it was built with; its name
 * appears in toString.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

internal class EmitOutputAction(
  private val name: String,
  private val output: TenderPaymentOutput
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    setOutput(output)
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
