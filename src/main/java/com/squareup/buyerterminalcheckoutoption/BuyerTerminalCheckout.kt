/*
 * Exposes the current buyer terminal checkout option as one read-only property.
 */
package com.squareup.buyerterminalcheckoutoption

interface BuyerTerminalCheckout {
  val option: BuyerTerminalCheckoutOption
}
