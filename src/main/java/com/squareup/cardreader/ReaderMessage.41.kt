/*
 * Defines a serializable sealed hierarchy of reader messages, nested by output kind, whose single
 * leaf carries the country code from a firmware-update TMS country change.
 */
package com.squareup.cardreader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {
  @Serializable
  sealed class ReaderOutput : ReaderMessage() {

    @Serializable
    sealed class FirmwareUpdateFeatureOutput : ReaderOutput() {
      /** Indicates TMS country code change event has occurred. */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.OnFirmwareUpdateTmsCountryChanges")
      data class OnFirmwareUpdateTmsCountryChanges(
        val countryCode: String,
      ) : FirmwareUpdateFeatureOutput()
    }
  }
}
