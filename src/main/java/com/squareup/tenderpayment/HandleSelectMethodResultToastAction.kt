/*
 * Workflow action that keeps the given select-method state but replaces its toast with
 * REMOVE_CHIP_CARD, emitting no output.
 */
package com.squareup.tenderpayment

import shadow.com.squareup.workflow.WorkflowAction

internal class HandleSelectMethodResultToastAction(
  private val name: String,
  private val state: TenderPaymentWorkflowState.InSelectMethod
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // copy keeps every other field of the state, including its restart data.
    nextState = state.copy(readerToastData = ReaderToastData(ToastDataType.REMOVE_CHIP_CARD))
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
