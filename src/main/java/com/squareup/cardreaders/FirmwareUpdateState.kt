/*
 * Lists the stages FirmwareUpdateWorkflow moves through, from starting the reader feature to
 * completion or failure; the blocking flags held here decide which readiness it reports.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage

// The sub states of firmware update workflow.
internal sealed class FirmwareUpdateState {
  object WaitingForInit : FirmwareUpdateState()

  object RequestingManifest : FirmwareUpdateState()

  data class SendingManifestToServer(
    val manifestInfo: ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.ReceivedManifest
  ) : FirmwareUpdateState()

  /**
   * Percentage starts at 0 and is replaced by each UpdateProgress the reader sends.
   */
  data class UpdatingFirmware(
    val worker: AssetUpdateWorker,
    val isBlocking: Boolean,
    val percentage: Int
  ) : FirmwareUpdateState()

  data class Completing(val isBlocking: Boolean) : FirmwareUpdateState()

  object Complete : FirmwareUpdateState()

  data class FirmwareUpdateFailed(val serverBlockingUpdate: Boolean) : FirmwareUpdateState()
}
