/*
 * Workflow action that emits the PayContactless output and sets no new state, whatever state it is
 * applied in.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

internal class HandleSelectMethodResultPayContactlessAction(
  private val name: String
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    setOutput(TenderPaymentOutput.PayContactless)
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
