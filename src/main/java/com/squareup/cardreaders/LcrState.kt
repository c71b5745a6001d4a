/*
 * Lists the card reader setup stages, from creating features through LCR, backend and reader
 * status initialization to ready or failed.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage

sealed class LcrState {
  object CreatingFeatures : LcrState()
  object FailedToInit : LcrState()

  /**
   * Nested stages form their own subtype, so code can match all of them at once as HasFeatures.
   */
  sealed class HasFeatures : LcrState() {
    object InitializingLcr : HasFeatures()
    object InitializingBackend : HasFeatures()

    data class MagstripeReaderReady(val readerType: CardreaderType) : HasFeatures()
    object SmartReaderReady : HasFeatures()

    data class InitializingReaderStatus(
      val commsVersion: ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnCommsVersionAcquired,
      val readerType: CardreaderType,
      val tamperState: TamperState
    ) : HasFeatures()
  }
}
