/*
 * Rendering for the spinner screen, holding only the action bar rendering that its layout runner
 * applies.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing.receiptsmsmarketingspinner

import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import shadow.com.squareup.workflow.legacy.V2Screen

data class ReceiptSmsMarketingSpinnerScreen(
  val actionBarRendering: BuyerNohoActionBar.BuyerNohoActionBarRendering
) : V2Screen
