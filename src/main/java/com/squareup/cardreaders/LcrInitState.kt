/*
 * Holds the steps of a card reader's startup handshake as immutable states. Each later step
 * carries forward what earlier steps learned: first the comms version, then the reader type, then
 * the tamper status and the pending server report. Ready and Failed are the two end states.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.lcr.CrTamperStatus
import com.squareup.protos.client.tarkin.ReportDamagedReaderResponse
import com.squareup.receiving.SuccessOrFailure
import shadow.com.squareup.workflow.Worker

internal sealed class LcrInitState {
  object WaitingForCommsVersion : LcrInitState()

  data class WaitingForReaderReady(
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired
  ) : LcrInitState()

  data class WaitingForFeatureFlags(
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    val readerType: CardreaderType
  ) : LcrInitState()

  data class WaitingForTamperStatus(
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    val readerType: CardreaderType
  ) : LcrInitState()

  data class WaitingForTamperData(
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    val readerType: CardreaderType,
    val tamperStatus: CrTamperStatus
  ) : LcrInitState()

  /**
   * Holds the server report worker itself, so each render of this state runs that same instance,
   * and the stored status decides how the server's answer is read.
   */
  data class WaitingForTamperServer(
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    val readerType: CardreaderType,
    val tamperWorker: Worker<SuccessOrFailure<ReportDamagedReaderResponse>>,
    val tamperStatus: CrTamperStatus
  ) : LcrInitState()

  object Ready : LcrInitState()
  object Failed : LcrInitState()
}
