/*
 * Starts and stops the legacy card reader stack for the app scope. initialize does the native
 * library, factory, headset and event logger setup once, then on every call starts BLE
 * auto-connect and sets the headset by a feature flag; destroy undoes the per-call parts and
 * destroys all readers.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReaderContextParent
import com.squareup.cardreader.CardReaderFactory
import com.squareup.cardreader.CardReaderListeners
import com.squareup.cardreader.HeadsetStateDispatcher
import com.squareup.cardreader.ble.BleAutoConnector
import com.squareup.cardreader.loader.LibraryLoader
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.log.ReaderEventLogger
import com.squareup.ms.MsFactory
import com.squareup.settings.server.Features
import com.squareup.wavpool.swipe.Headset

import javax.inject.Inject

@SingleIn(AppScope::class)
class LegacyCardReaderInitializer @Inject constructor(
  private val bleAutoConnector: BleAutoConnector,
  private val libraryLoader: LibraryLoader,
  private val msFactory: MsFactory,
  private val cardReaderFactory: CardReaderFactory,
  private val headset: Headset,
  private val headsetStateDispatcher: HeadsetStateDispatcher,
  private val features: Features,
  private val cardReaderListeners: CardReaderListeners,
  private val readerEventLogger: ReaderEventLogger,
  private val cardreaderParent: CardReaderContextParent,
) {
  // Library and factory setup runs only on the first call.
  private var previouslyInitialized = false

  /**
   * Can run again after destroy: the one-time block is skipped, and only the BLE and headset steps
   * run again.
   */
  fun initialize() {
    if (!previouslyInitialized) {
      libraryLoader.load()
      msFactory.initialize()
      cardReaderFactory.initialize(cardreaderParent)
      headset.initialize()
      // The listeners receive the logger before its own initialize call below.
      cardReaderListeners.setReaderEventLogger(readerEventLogger)
      readerEventLogger.initialize()
      previouslyInitialized = true
    }
    bleAutoConnector.initialize()
    headsetStateDispatcher.setHeadsetEnabled(
      features.isEnabled(Features.Feature.ELIGIBLE_FOR_SQUARE_CARD_PROCESSING)
    )
  }

  /**
   * Leaves previouslyInitialized set, so the library and factories are not set up again on the
   * next initialize.
   */
  fun destroy() {
    bleAutoConnector.destroy()
    headsetStateDispatcher.reset()
    cardReaderFactory.destroyAllReaders()
  }
}
