/*
 * Workflow update that switches the SMS marketing flow to an invalid-input state, storing the
 * input state it replaces inside the new state.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class InvalidInputAction(
  private val previousSmsMarketingInputState: ReceiptSmsMarketingState.SmsMarketingInput
) :
  (Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) -> Unit {
  override fun invoke(updater: Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) {
    updater.setNextState(
        ReceiptSmsMarketingState.InvalidInputState(
            previousSmsMarketingInputState
        )
    )
  }
}
