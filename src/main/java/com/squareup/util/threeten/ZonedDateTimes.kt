/*
 * Serializes a ZonedDateTime into proto DateTime fields: epoch microseconds, offset minutes and
 * zone id.
 */
package com.squareup.util.threeten

import com.squareup.utilities.threeten.epochMicrosecond
import com.squareup.utilities.threeten.totalMinutes
import org.threeten.bp.ZonedDateTime
import shadow.com.squareup.protos.common.time.DateTime

/**
 * Nanoseconds below a microsecond are dropped by epochMicrosecond, and tz_name always holds
 * exactly one entry.
 */
fun ZonedDateTime.toProtoDateTime(): DateTime {
  return DateTime.Builder()
      .instant_usec(toInstant().epochMicrosecond)
      .timezone_offset_min(offset.totalMinutes.toInt())
      .tz_name(listOf(zone.id))
      .build()
}
