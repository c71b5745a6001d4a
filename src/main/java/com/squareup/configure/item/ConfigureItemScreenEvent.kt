/*
 * Models the price and detail editing events of the configure-item screen, each marked terminal or
 * not.
 */
package com.squareup.configure.item

/**
 * isTerminal holds only for detail outcomes after DetailStarted.
 */
sealed class ConfigureItemScreenEvent(val isTerminal: Boolean) {
  object PriceStarted : ConfigureItemScreenEvent(false)
  object PriceCancelled : ConfigureItemScreenEvent(false)
  object PriceCommitted : ConfigureItemScreenEvent(false)

  object DetailStarted : ConfigureItemScreenEvent(false)
  object DetailCancelled : ConfigureItemScreenEvent(true)
  object DetailUncomped : ConfigureItemScreenEvent(true)
  object DetailDeleted : ConfigureItemScreenEvent(true)
  object DetailCommitted : ConfigureItemScreenEvent(true)
}
