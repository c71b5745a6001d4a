/*
 * Event-stream record that logs a reader message on the READER stream, titled with the reader id
 * and message type.
 */
package com.squareup.cardreader

import com.squareup.eventstream.v1.EventStream
import com.squareup.eventstream.v1.EventStreamEvent

data class ReaderMessageEvent(
  private val readerId: Int,
  private val message: String,
  private val messageType: String
) : EventStreamEvent(
    EventStream.Name.READER, "Reader Message: $readerId: $messageType") {
  /**
   * Keeps the numeric id, the message's toString() and its runtime class simple name.
   */
  constructor(readerId: CardreaderConnectionId, message: ReaderMessage) : this(
    readerId = readerId.id,
    message = message.toString(),
    messageType = message::class.java.simpleName
  )
}
