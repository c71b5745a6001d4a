/*
 * Named workflow action for the top-right button: it logs a tap under the outer lambda's tap name,
 * then emits UpdateCustomerClicked as the workflow output.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

class RightUpButtonTapAction(
  private val name: String,
  private val outer: RightUpButtonLambda
) : WorkflowAction<ReceiptSmsMarketingState, ReceiptSmsMarketingResult> {
  override fun Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>.apply() {
    outer.workflow.analytics.logTap(outer.addTapName)
    setOutput(ReceiptSmsMarketingResult.UpdateCustomerClicked)
  }

  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"
}
