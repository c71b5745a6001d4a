/*
 * Pairs a reader's battery state with whether a card is present.
 */
package com.squareup.cardreaders

data class ReaderStatus(
  val batteryState: BatteryState,
  val cardPresence: Boolean
)
