/*
 * Describes how card reader setup ends: a ready smart reader, a ready magstripe reader, or
 * failure.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage

sealed class LcrOutput {
  /**
   * Only the smart variant carries the comms version, status workflow and tamper state.
   */
  data class SmartReady(
    val readerType: CardreaderType,
    val features: CardreaderFeatures,
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    val readerStatusWorkflow: ReaderStatusWorkflow,
    val tamperState: TamperState
  ) : LcrOutput()

  object Failed : LcrOutput()

  data class MagstripeReady(
    val readerType: CardreaderType,
    val features: CardreaderFeatures
  ) : LcrOutput()
}
