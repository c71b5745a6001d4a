package com.squareup.cardreader

import com.squareup.cardreader.lcr.CrFirmwareFeatureResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ReaderMessage {

  @Serializable
  sealed class ReaderOutput : ReaderMessage() {
    /**
     * The explicit serial name is the type tag in encoded output, so renaming or moving this class
     * leaves that form unchanged.
     */
    @Serializable
    @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput")
    sealed class FirmwareUpdateFeatureOutput : ReaderOutput() {
      /**
       * @property[result] The result of the firmware update.
       * @property[message] The message that the reader input as [ReaderInput] resulted in this
       *   result
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.FirmwareUpdateResult")
      data class FirmwareUpdateResult(val result: CrFirmwareFeatureResult, val message: ReaderInput.FirmwareUpdateFeatureMessage) : FirmwareUpdateFeatureOutput()
    }

    /**
     * Without a serial name, the tag here is the qualified class name.
     */
    @Serializable
    sealed class PaymentFeatureOutput : ReaderOutput()

  }

}
