/*
 * Models the steps of pairing a BLE card reader as a closed set of states: starting a scan,
 * scanning, choosing a reader, connecting, then success or failure. The states that wait on
 * ongoing work carry the Worker that produces it.
 */
package com.squareup.cdx.blepairing

import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.PairingState
import shadow.com.squareup.workflow.Worker

sealed class PairingWorkflowState {
  object StartingScan : PairingWorkflowState()

  /**
   * The results default to an empty list, so this state can be built before any reader has been
   * found.
   */
  data class Scanning(
    val scanningWorker: Worker<List<CardreaderIdentifier.BleCardreaderIdentifier>>,
    val results: List<CardreaderIdentifier.BleCardreaderIdentifier> = emptyList()
  ) : PairingWorkflowState()

  data class ChoosingReader(
    val readers: List<CardreaderIdentifier.BleCardreaderIdentifier>
  ) : PairingWorkflowState()

  /**
   * Unlike in ChoosingReader, the readers list is nullable here, so this state can exist without
   * any list of found readers.
   */
  data class ConnectingReader(
    val connectingWorker: Worker<PairingState>,
    val bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier,
    val hasMultipleReaders: Boolean,
    val isShowingSelectReaderScreen: Boolean,
    val readers: List<CardreaderIdentifier.BleCardreaderIdentifier>?
  ) : PairingWorkflowState()

  data class ConnectSuccessConfirmation(
    val bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier
  ) : PairingWorkflowState()

  data class ConnectFailure(
    val bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier
  ) : PairingWorkflowState()
}
