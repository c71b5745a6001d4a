/*
 * Logs a tap to the workflow's analytics, then moves the receipt workflow to the given screen
 * state without emitting output.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.analytics.RegisterTapName
import com.squareup.checkoutflow.receipt.ReceiptState.ReceiptScreenState
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class EnterReceiptStateAction(
  private val name: String,
  private val workflow: RealReceiptWorkflow,
  private val registerTapName: RegisterTapName,
  private val receiptScreenState: ReceiptScreenState
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    // The tap is logged every time the action is applied, before the state is replaced.
    workflow.analytics.logTap(registerTapName)
    nextState = ReceiptState(receiptScreenState)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
