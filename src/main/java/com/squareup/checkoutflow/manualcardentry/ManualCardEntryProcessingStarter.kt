package com.squareup.checkoutflow.manualcardentry

import com.squareup.protos.common.Money
import shadow.com.squareup.Card

/** Starts payment processing for a manually entered card. */
interface ManualCardEntryProcessingStarter {
  /**
   * Card and auto-gratuity may be null; amountDue is always required.
   */
  fun startPayment(
    amountDue: Money,
    autoGratuityAmount: Money?,
    card: Card?
  )
}
