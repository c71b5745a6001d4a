/*
 * Contract that turns the buyer's locale and their receipt and SMS-marketing choices into the
 * title and subtitle shown on checkout completion.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.core.complete.CheckoutCompleteProps.GlyphData
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade
import java.util.Locale

interface CheckoutCompleteGlyphData {
  fun getCheckoutCompleteGlyphData(
    buyerLocale: Locale,
    receiptSelectionMade: ReceiptSelectionMade
  ): GlyphData
}
