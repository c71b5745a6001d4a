/*
 * Stateless update that emits SmsMarketingAlreadyAccepted as output for an earlier acceptance; it
 * sets no next state.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import shadow.com.squareup.workflow.WorkflowAction.Updater

internal object SmsMarketingAlreadyAcceptedUpdate :
  (Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) -> Unit {
  override fun invoke(updater: Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) {
    updater.setOutput(ReceiptSmsMarketingResult.SmsMarketingAlreadyAccepted)
  }
}
