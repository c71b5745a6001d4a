/*
 * Setup stages; the battery result is carried while awaiting card presence, then finished.
 */
package com.squareup.cardreaders

sealed class StatusInitState {
  object WaitingForBatteryStatus : StatusInitState()
  data class WaitingForCardPresence(val batteryState: BatteryState) : StatusInitState()
  object Finished : StatusInitState()
}
