@file:JvmName("ProtosPure")

package com.squareup.util

import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter

/**
 * Returns the byte array value of a [M.encode]  operation or null if the object is null.
 */
public fun <M : Message<M, B>, B : Message.Builder<M, B>> M?.encodeOrNull(): ByteArray? {
  return if (this == null) {
    null
  } else {
    encode()
  }
}

/**
 * A null list gives null and an empty list gives zero bytes. Otherwise every element is encoded
 * with the first element's adapter.
 */
public fun <M : Message<M, B>, B : Message.Builder<M, B>> List<M>?.encodeOrNull(): ByteArray? {
  val message = this
  return when {
    message == null -> null
    // An empty list has no element to take an adapter from, so it is handled before the adapter
    // lookup.
    message.isEmpty() -> ByteArray(0)
    else -> ListProtoAdapter(message[0].adapter()).encode(message)
  }
}

/**
 * Returns the object value of a [ProtoAdapter.decode] operation or null if the byte array is null.
 */
public fun <M : Message<M, B>, B : Message.Builder<M, B>> ProtoAdapter<M>.decodeOrNull(
  bytes: ByteArray?
): M? {
  return if (bytes == null) {
    null
  } else {
    decode(bytes!!)
  }
}

public fun <M : Message<M, B>, B : Message.Builder<M, B>> ProtoAdapter<M>.decodeAsList(
  bytes: ByteArray?
): List<M>? {
  return if (bytes == null) {
    null
  } else {
    ListProtoAdapter(this).decode(bytes!!)
  }
}

/**
 * Returns a new copy of this message, built from a new builder modified by [builder].
 */
public inline fun <M : Message<M, B>, B : Message.Builder<M, B>> M.buildUpon(
  builder: B.() -> Unit
): M {
  // Wire messages are immutable, so the receiver is unchanged and only the returned message
  // carries the edits.
  return newBuilder().apply(builder)
      .build()
}

/**
 * Returns a copy of this list in which the message at [index] is rebuilt from a new builder
 * modified by [builder].
 */
public inline fun <M : Message<M, B>, B : Message.Builder<M, B>> List<M>.buildUpon(
  index: Int,
  builder: B.() -> Unit
): List<M> {
  // Edits a copy, so the receiver list is unchanged. An out-of-range index throws
  // IndexOutOfBoundsException.
  return toMutableList().also { list ->
    val message = list[index]

    list[index] = message.newBuilder().apply(builder)
        .build()
  }
}
