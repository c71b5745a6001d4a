/*
 * Update that replaces the current state with the prompt state saved in the outer input-rendering
 * lambda's state.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class SmsMarketingPromptUpdate(
  private val outer: RenderSmsMarketingInputLambda
) : (Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) -> Unit {
  override fun invoke(updater: Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) {
    updater.setNextState(
        outer.state.previousSmsMarketingPromptState
    )
  }
}
