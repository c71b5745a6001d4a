/*
 * Emits BuyerLanguageClicked as the receipt workflow's output without setting a new state, handing
 * the language choice to the workflow's parent.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.receipt.ReceiptResult.BuyerLanguageClicked
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class OutputBuyerLanguageClickedAction(
  private val name: String
) : WorkflowAction<ReceiptState, ReceiptResult> {
  override fun Updater<ReceiptState, ReceiptResult>.apply() {
    setOutput(BuyerLanguageClicked)
  }

  override fun toString(): String {
    return "WorkflowAction($name)@${hashCode()}"
  }
}
