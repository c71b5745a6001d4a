/*
 * Declares the channel to card readers: send delivers a payload without waiting, submit gives a
 * Single for the reply, and responses streams every reply tagged with its reader id.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import io.reactivex.Observable
import io.reactivex.Single

interface CardreaderMessenger {
  val responses: Observable<ReaderPayload<ReaderOutput>>
  fun send(message: ReaderPayload<ReaderInput>)
  fun submit(message: ReaderPayload<ReaderInput>): Single<ReaderOutput>
  fun asSingleCardreaderMessenger(connectionId: CardreaderConnectionId): SingleCardreaderMessenger
  /**
   * Filters the shared stream by reader id and unwraps the payload, so a subscriber sees only that
   * reader's outputs.
   */
  fun responses(cardreaderId: CardreaderConnectionId): Observable<ReaderOutput> =
      responses.filter { it.readerId == cardreaderId }.map { it.message }
}
