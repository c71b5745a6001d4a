/*
 * Workflow action that only calls restart on the given reader payment; it sets neither a next
 * state nor an output.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

internal class HandleSelectMethodResultRestartAction(
  private val name: String,
  private val readerPayment: ReaderPayment
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // This side effect runs each time the action is applied, so applying one instance twice
    // restarts twice.
    readerPayment.restart()
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
