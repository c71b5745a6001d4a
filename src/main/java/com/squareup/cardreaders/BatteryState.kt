/*
 * A reader either has no battery, or reports its mode, raw percentage and derived level.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode

sealed class BatteryState {
  object HasNoBattery : BatteryState()
  data class HasBattery(
    val batteryStatus: BatteryMode,
    val batteryPercentage: Int,
    val batteryLevel: BatteryLevel
  ) : BatteryState()
}
