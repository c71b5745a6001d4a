/*
 * Declares a serializable sealed hierarchy of reader messages whose only concrete types report
 * firmware update progress and completion, each with one integer.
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
      /**
       * The explicit serial name is the type tag used in polymorphic encoding, so renaming or
       * moving this class leaves the encoded form unchanged.
       */
      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.UpdateProgress")
      data class UpdateProgress(val percentage: Int) : FirmwareUpdateFeatureOutput()

      @Serializable
      @SerialName("com.squareup.sdk.reader.api.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.UpdateComplete")
      data class UpdateComplete(val result: Int) : FirmwareUpdateFeatureOutput()
    }
  }
}
