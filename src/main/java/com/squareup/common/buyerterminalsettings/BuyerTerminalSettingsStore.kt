/*
 * Contract for saving, clearing and reading the current pairing state.
 */
package com.squareup.common.buyerterminalsettings

interface BuyerTerminalSettingsStore {
  fun pair(pairedBuyerTerminal: BuyerTerminalSettings.PairedBuyerTerminal)
  fun unpair()
  fun get(): BuyerTerminalSettings
}
