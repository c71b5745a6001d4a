/*
 * Always reports checkout as disabled, returning the same singleton object on every read.
 */
package com.squareup.buyerterminalcheckoutoption

import javax.inject.Inject

class NoOpBuyerTerminalCheckout @Inject constructor() : BuyerTerminalCheckout {
  override val option: BuyerTerminalCheckoutOption
    get() = BuyerTerminalCheckoutOption.BuyerTerminalCheckoutDisabled
}
