/*
 * Writes a LocalTime to an okio sink as four big-endian ints and reads it back in that same order.
 */
package com.squareup.utilities.threeten

import org.threeten.bp.LocalTime
import okio.BufferedSink
import okio.BufferedSource

fun BufferedSink.writeLocalTime(localTime: LocalTime) {
  writeInt(localTime.hour)
  writeInt(localTime.minute)
  writeInt(localTime.second)
  writeInt(localTime.nano)
}

fun BufferedSource.readLocalTime(): LocalTime {
  // Kotlin evaluates arguments left to right, so the reads follow the hour, minute, second, nano
  // write order.
  return LocalTime.of(readInt(), readInt(), readInt(), readInt())
}
