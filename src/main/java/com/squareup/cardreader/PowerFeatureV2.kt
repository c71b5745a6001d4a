/*
 * Bridges power-feature messages from the POS to the native reader library and sends battery
 * reports back. handleMessage must get InitializePowerFeature first. That call creates the native
 * handle kept in featurePointer and registers this object for callbacks. Later status requests and
 * power-off use that handle, and resetIfInitilized releases it. onPowerStatus turns battery
 * readings into OnPowerStatus output for posSender.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.PowerFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.PowerFeatureMessage.InitializePowerFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.PowerFeatureMessage.PowerOff
import com.squareup.cardreader.ReaderMessage.ReaderInput.PowerFeatureMessage.RequestPowerStatus
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.lcr.CrPowerResult
import com.squareup.cardreader.lcr.CrsBatteryMode
import com.squareup.cardreader.lcr.PowerFeatureNative
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_power_t

class PowerFeatureV2(
  private val posSender: SendsToPos<ReaderOutput.PowerFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : CanReset, PowerFeature, ReaderMessageHandler<PowerFeatureMessage, Unit, ReaderOutput> {
  /**
   * Set only by initialize(). Reading it earlier, as requestPowerStatus and powerOff do, throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var featurePointer: SWIGTYPE_p_cr_power_t

  override fun handleMessage(
    message: PowerFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    when (message) {
      is InitializePowerFeature -> {
        initialize()
      }
      is RequestPowerStatus -> {
        requestPowerStatus()
      }
      is PowerOff -> {
        powerOff()
      }
    }
    // The CrPowerResult from the native calls is dropped, so every handled message yields Success.
    // Battery data arrives separately through onPowerStatus.
    return ReaderOutput.Success(message)
  }

  private fun initialize() {
    featurePointer =
      PowerFeatureNative.power_initialize(cardreaderProvider.cardreaderPointer(), this)
  }

  override fun resetIfInitilized() {
    if (::featurePointer.isInitialized) {
      // Terminates the native feature before freeing its memory. The isInitialized guard makes a
      // reset before initialization do nothing.
      PowerFeatureNative.cr_power_term(featurePointer)
      PowerFeatureNative.cr_power_free(featurePointer)
    }
  }

  private fun requestPowerStatus(): CrPowerResult {
    return PowerFeatureNative.cr_power_get_battery_voltage(featurePointer)
  }

  private fun powerOff(): CrPowerResult {
    return PowerFeatureNative.cr_power_off(featurePointer)
  }

  override fun onPowerStatus(
    percentage: Int,
    current: Int,
    voltage: Int,
    temperature: Int,
    isCritical: Boolean,
    batteryStatus: Int
  ) {
    // Converts the raw native status code to the native enum, then maps it to the POS-side battery
    // mode.
    val batteryMode: CrsBatteryMode = CrsBatteryMode.swigToEnum(batteryStatus)
    posSender.sendResponseToPos(
      ReaderOutput.PowerFeatureOutput.OnPowerStatus(
        percentage, current, voltage, temperature, isCritical,
        batteryMode.toBatteryMode()
      )
    )
  }
}
