/*
 * Emits AddCardClicked as the receipt workflow's output and sets no new state, leaving the
 * add-card request to the workflow's parent.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptResult.AddCardClicked
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class OutputAddCardClickedAction(
  private val name: String
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    setOutput(AddCardClicked)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
