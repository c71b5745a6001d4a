/*
 * Named workflow action that leaves the invalid-input state by restoring the input state saved in
 * the outer lambda's current state.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Updater

class RenderInvalidInputAction(
  private val name: String,
  private val outer: RenderInvalidInputLambda
) : WorkflowAction<ReceiptSmsMarketingState, ReceiptSmsMarketingResult> {
  override fun Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>.apply() {
    setNextState(outer.state.previousSmsMarketingInputState)
  }

  /**
   * The name plus identity hash tells separate instances apart in logs.
   */
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"
}
