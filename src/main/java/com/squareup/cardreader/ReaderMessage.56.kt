/*
 * Defines the serializable sealed hierarchy of card reader outputs, grouped by feature:
 * secure-session results that pair a result with the input message they answer, and power status
 * readings. kotlinx.serialization encodes each subclass polymorphically, and its serial name
 * serves as the type discriminator.
 */
package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrSecureSessionResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    /**
     * With no SerialName, its discriminator is the fully qualified class name, so moving the
     * package changes the encoded form.
     */
    @Serializable
    sealed class SecureSessionFeatureOutput : ReaderOutput() {
      @Serializable
      class SecureSessionResult(
        val result: CrSecureSessionResult,
        val message: ReaderInput.SecureSessionFeatureMessage
      ) : SecureSessionFeatureOutput() {
        /**
         * Empty companions let other code declare extensions on each type's Companion.
         */
        companion object
      }

      companion object
    }

    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PowerFeatureOutput")
    sealed class PowerFeatureOutput : ReaderOutput() {
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PowerFeatureOutput.OnPowerStatus")
      data class OnPowerStatus(
        val percentage: Int,
        val current: Int,
        val voltage: Int,
        val temperature: Int,
        val isCritical: Boolean,
        val batteryMode: BatteryMode
      ) : PowerFeatureOutput() {
        companion object
      }

      /**
       * Constants encode by name, so renaming one breaks decoding of stored data.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode")
      enum class BatteryMode {
        BATTERY_MODE_DISCHARGING,
        BATTERY_MODE_CHARGING,
        BATTERY_MODE_CHARGED,
        BATTERY_MODE_LOW_CRITICAL;

        companion object
      }

      companion object
    }

    companion object
  }

  companion object
}
