/*
 * Presents a remote reader as a CardReader: it keeps a connected flag in a BehaviorRelay and sends
 * reset requests as SendMessageToReader protos over RemoteCardReaderBus. Members not overridden
 * here are delegated to allMethodsThrowUnsupportedOperation.
 */
package com.squareup.cardreader

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.cardreader.protos.ReaderProtos.CardReader.Reset
import com.squareup.cardreader.protos.ReaderProtos.SendMessageToReader
import com.squareup.util.allMethodsThrowUnsupportedOperation
import io.reactivex.Observable
import shadow.timber.log.Timber

open class BranRemoteCardReader(
  private val bus: RemoteCardReaderBus?,
  override val cardReaderInfo: CardReaderInfo,
  override val id: CardReaderId
) : CardReader by allMethodsThrowUnsupportedOperation(CardReader::class.java, null) {
  /**
   * Starting at false means the relay already has a value before any setConnected call, so the !!
   * in isConnected does not fail.
   */
  private val connected = BehaviorRelay.createDefault(false)

  open fun setConnected(connected: Boolean) {
    this.connected.accept(connected)
  }

  open fun isConnected(): Boolean = connected.value!!

  override fun reset() {
    // The reader info is marked as not in payment before the reset message is sent.
    cardReaderInfo.setNotInPayment()
    sendMessageToRemoteReader(
        SendMessageToReader.Builder()
            .reset(Reset())
            .build()
    )
  }

  fun onConnectionStatusChanged(): Observable<Boolean> {
    // New subscribers receive the current value first, and repeated equal values, such as two
    // setConnected(true) calls, are emitted only once.
    return connected.hide().distinctUntilChanged()
  }

  fun sendMessageToRemoteReader(message: SendMessageToReader) {
    // With a null bus this throws IllegalStateException, so nothing is logged or sent.
    checkNotNull(bus) { "Should not call sendMessageToRemoteReader if the bus is not configured." }
    Timber.d("Send message to reader: %s", message)
    bus.sendMessageToReader(message)
  }
}
