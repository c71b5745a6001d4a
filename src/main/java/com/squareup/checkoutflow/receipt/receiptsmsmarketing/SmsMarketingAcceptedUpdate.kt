/*
 * Stateless update that reports acceptance by emitting SmsMarketingAccepted as output; it sets no
 * next state.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import shadow.com.squareup.workflow.WorkflowAction.Updater

internal object SmsMarketingAcceptedUpdate :
  (Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) -> Unit {
  override fun invoke(updater: Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) {
    updater.setOutput(ReceiptSmsMarketingResult.SmsMarketingAccepted)
  }
}
