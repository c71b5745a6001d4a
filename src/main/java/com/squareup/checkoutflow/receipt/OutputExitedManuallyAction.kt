/*
 * Emits ExitedManually with the given maybeMissedOpportunity flag. Unlike the automatic exit
 * action, it logs no analytics event, and it sets no new state.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptExited.ExitedManually
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class OutputExitedManuallyAction(
  private val name: String,
  private val maybeMissedOpportunity: Boolean
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    setOutput(ExitedManually(maybeMissedOpportunity))
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
