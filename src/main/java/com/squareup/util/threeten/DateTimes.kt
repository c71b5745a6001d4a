/*
 * Converts proto DateTime values to threeten local dates, either in UTC or a caller-given zone,
 * and converts a LocalDate back to a UTC midnight DateTime.
 */
package com.squareup.util.threeten

import java.util.concurrent.TimeUnit
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import shadow.com.squareup.protos.common.time.DateTime

private val UTC = ZoneId.of("UTC")

/**
 * Only instant_usec is read, truncated to whole milliseconds (1_500_999 µs gives 1_500 ms); the
 * proto's own offset and zone names are ignored.
 */
fun DateTime.toLocalDateTime(zoneId: ZoneId): LocalDateTime {
  return LocalDateTime.ofInstant(Instant.ofEpochMilli(TimeUnit.MICROSECONDS.toMillis(instant_usec)), zoneId)
}

fun DateTime.toLocalDateAtUtc(): LocalDate {
  return toLocalDateTime(UTC).toLocalDate()
}

fun LocalDate.toProtoDateTimeAtUtc(): DateTime {
  return atStartOfDay(UTC).toProtoDateTime()
}
