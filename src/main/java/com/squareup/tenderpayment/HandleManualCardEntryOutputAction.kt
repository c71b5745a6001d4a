/*
 * Workflow action that turns a manual card entry result into an OrdersPayCard output carrying the
 * entered card, with no state change.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryOutput
import shadow.com.squareup.workflow.WorkflowAction

internal class HandleManualCardEntryOutputAction(
  private val name: String,
  private val output: ManualCardEntryOutput
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The output must be ManualCardEntryOutput.PayWithCard; any other subtype makes the cast throw
    // ClassCastException when the action is applied.
    setOutput(TenderPaymentOutput.OrdersPayCard((output as ManualCardEntryOutput.PayWithCard).card))
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
