/*
 * Workflow action that moves the tender payment workflow into the InCustomCash state without
 * emitting any output.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

internal class EnterCustomCashAction(
  private val name: String
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    nextState = TenderPaymentWorkflowState.InCustomCash
  }

  /**
   * The name and the default hash code together identify the action when it is printed.
   */
  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
