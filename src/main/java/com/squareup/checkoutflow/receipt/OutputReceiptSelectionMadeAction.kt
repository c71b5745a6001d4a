/*
 * Reports the buyer's receipt choice. It first tells the workflow's tutorial hook whether the
 * payment is complete. It then emits ReceiptSelectionMade, carrying the selection, the SMS
 * marketing result and the display name taken from props.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade.SmsMarketingResult
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class OutputReceiptSelectionMadeAction(
  private val name: String,
  private val workflow: RealReceiptWorkflow,
  private val props: ReceiptProps,
  private val receiptSelection: ReceiptSelection,
  private val smsMarketingResult: SmsMarketingResult
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    // The tutorial is notified on every apply, whatever the selection, and always before the
    // output is set.
    workflow.notifyTutorialOfReceiptSelection(props.isPaymentComplete())

    setOutput(
        ReceiptSelectionMade(
            receiptSelection = receiptSelection,
            smsMarketingResult = smsMarketingResult,
            displayName = props.displayName
        )
    )
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
