/*
 * Binds one connection id to a shared CardreaderMessenger and wraps each ReaderInput in a
 * ReaderPayload for that id, so callers can send, submit and read responses without handling ids.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import io.reactivex.Observable
import io.reactivex.Single

class RealSingleCardreaderMessenger(
  private val connectionId: CardreaderConnectionId,
  private val readerMessenger: CardreaderMessenger
) : SingleCardreaderMessenger {
  /**
   * Taken once, at construction, from readerMessenger.responses(connectionId).
   */
  override val responses: Observable<ReaderOutput> =
      readerMessenger.responses(connectionId)

  override fun send(message: ReaderInput) {
    readerMessenger.send(ReaderPayload(connectionId, message))
  }

  override fun connectionId(): CardreaderConnectionId {
    return connectionId
  }

  override fun submit(message: ReaderInput): Single<ReaderOutput> {
    return readerMessenger.submit(ReaderPayload(connectionId, message))
  }
}
