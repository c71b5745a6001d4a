/*
 * Declares a per-reader messaging contract: send dispatches an input without returning anything,
 * submit yields a ReaderOutput as a Single, and responses exposes an output stream next to the
 * connection id.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import io.reactivex.Observable
import io.reactivex.Single

interface SingleCardreaderMessenger {
  val responses: Observable<ReaderOutput>
  fun connectionId(): CardreaderConnectionId

  fun send(input: ReaderInput)
  fun submit(input: ReaderInput): Single<ReaderOutput>
}
