/*
 * Emits UpdateCustomerClicked as the receipt workflow's output and sets no new state, leaving the
 * customer update to the workflow's parent.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptResult.UpdateCustomerClicked
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class OutputUpdateCustomerClickedAction(
  private val name: String
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    setOutput(UpdateCustomerClicked)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
