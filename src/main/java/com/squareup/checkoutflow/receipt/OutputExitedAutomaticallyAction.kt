/*
 * Records the automatic receipt close in analytics, then emits ExitedAutomatically carrying the
 * maybeMissedOpportunity flag; the state is not changed.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.analytics.RegisterActionName
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptExited.ExitedAutomatically
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class OutputExitedAutomaticallyAction(
  private val name: String,
  private val workflow: RealReceiptWorkflow,
  private val maybeMissedOpportunity: Boolean
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    // The event is logged on every apply, before the output is set.
    workflow.analytics.logAction(RegisterActionName.RECEIPT_CLOSE_AUTOMATICALLY)
    setOutput(ExitedAutomatically(maybeMissedOpportunity))
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
