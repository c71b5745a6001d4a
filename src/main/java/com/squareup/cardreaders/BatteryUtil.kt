/*
 * Turns a reader type, battery mode and percentage into a BatteryLevel. The dead check runs first
 * for every mode except charging; after that, the mode decides the level. Only a discharging
 * battery uses the percentage, with separate thresholds for R6 and for R12/R12C. Any other type
 * throws IllegalCardreaderException unless the mode is charging, in which case CHARGING is
 * returned without checking the type.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode

object BatteryUtil {
  private class IllegalCardreaderException(message: String) : Exception(message)

  /**
   * Calculates the [BatteryLevel] based on the connected [CardreaderType], its [BatteryMode] and
   * its battery percentage.
   */
  fun batteryLevel(
    cardreaderType: CardreaderType,
    batteryMode: BatteryMode,
    batteryPercentage: Int
  ): BatteryLevel =
    when {
      /**
       * Because this check comes before the mode, an R12 at 4% in BATTERY_MODE_CHARGED reports
       * DEAD rather than FULL.
       */
      isBatteryDead(cardreaderType, batteryMode, batteryPercentage) -> BatteryLevel.DEAD
      else -> when (batteryMode) {
        BatteryMode.BATTERY_MODE_DISCHARGING -> when (cardreaderType) {
          CardreaderType.R6 -> batteryPercentage.forR6Percentage()
          CardreaderType.R12, CardreaderType.R12C -> batteryPercentage.forR12Percentage()
          else -> throw IllegalCardreaderException("Unsupported type: $cardreaderType")
        }
        BatteryMode.BATTERY_MODE_CHARGING -> BatteryLevel.CHARGING
        BatteryMode.BATTERY_MODE_CHARGED -> BatteryLevel.FULL
        BatteryMode.BATTERY_MODE_LOW_CRITICAL -> BatteryLevel.CRITICAL
      }
    }

  /**
   * The dead limit is inclusive: an R6 at 10% is dead, while at 11% it continues to the mode
   * check.
   */
  private fun isBatteryDead(
    type: CardreaderType,
    mode: BatteryMode,
    percentage: Int
  ): Boolean =
    when {
      // Don't report battery level as dead if it's charging
      (mode == BatteryMode.BATTERY_MODE_CHARGING) -> false
      else ->
        when (type) {
          CardreaderType.R6 -> percentage <= R6_DEAD_BATTERY_LEVEL
          CardreaderType.R12, CardreaderType.R12C -> percentage <= R12_DEAD_BATTERY_LEVEL
          else -> throw IllegalCardreaderException("Unsupported type: $type")
        }
    }

  /**
   * The comparisons are strict, so 75 maps to HIGH and 76 to FULL; on the discharging path, values
   * of 6 through 10 pass the dead check and then land in DEAD here.
   */
  private fun Int.forR12Percentage(): BatteryLevel = when {
    (this > R12_THRESHOLD_FULL) -> BatteryLevel.FULL // 75+ percentage
    (this > R12_THRESHOLD_HIGH) -> BatteryLevel.HIGH // 50+ percentage
    (this > R12_THRESHOLD_MID) -> BatteryLevel.MID // 25+ percentage
    (this > R12_THRESHOLD_LOW) -> BatteryLevel.LOW // 10+ percentage
    else -> BatteryLevel.DEAD // 10 or less
  }

  /**
   * Again strict: 67 maps to MID and 68 to FULL, while 33 maps to LOW.
   */
  private fun Int.forR6Percentage(): BatteryLevel = when {
    (this > R6_THRESHOLD_HIGH) -> BatteryLevel.FULL // 67+ percentage
    (this > R6_THRESHOLD_MID) -> BatteryLevel.MID // 33+ percentage
    (this > R6_THRESHOLD_LOW) -> BatteryLevel.LOW // 0+ percentage
    else -> BatteryLevel.DEAD // Dead only
  }

  private const val R6_DEAD_BATTERY_LEVEL = 10
  private const val R12_DEAD_BATTERY_LEVEL = 5

  private const val R6_THRESHOLD_HIGH = 67
  private const val R6_THRESHOLD_MID = 33
  private const val R6_THRESHOLD_LOW = 0

  private const val R12_THRESHOLD_FULL = 75
  private const val R12_THRESHOLD_HIGH = 50
  private const val R12_THRESHOLD_MID = 25
  private const val R12_THRESHOLD_LOW = 10
}
