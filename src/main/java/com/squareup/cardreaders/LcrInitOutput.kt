/*
 * Sealed result with three cases, so a when over it needs no else branch; only the smart case
 * carries comms and tamper data.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage

sealed class LcrInitOutput {
  data class MagstripeReady(val readerType: CardreaderType) :
      LcrInitOutput()

  data class SmartReady(
    val readerType: CardreaderType,
    val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
    val tamperState: TamperState
  ) : LcrInitOutput()

  /**
   * Holds no data, so one shared instance serves every failure.
   */
  object Failed : LcrInitOutput()
}
