/*
 * Models whether buyer terminal checkout is on. Only the enabled case carries the paired terminal,
 * so the disabled case needs no data.
 */
package com.squareup.buyerterminalcheckoutoption

import com.squareup.common.buyerterminalsettings.BuyerTerminalSettings

sealed class BuyerTerminalCheckoutOption {
  data class BuyerTerminalCheckoutEnabled(
    val pairedBuyerTerminal: BuyerTerminalSettings.PairedBuyerTerminal
  ) : BuyerTerminalCheckoutOption()

  object BuyerTerminalCheckoutDisabled : BuyerTerminalCheckoutOption()
}
