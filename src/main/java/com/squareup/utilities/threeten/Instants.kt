/*
 * Extension helpers on Instant that give ISO-8601 text, microseconds since the epoch, and the
 * local date or time the instant falls on in a zone.
 */
package com.squareup.utilities.threeten

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * ISO_INSTANT always prints in UTC with a trailing Z.
 */
fun Instant.asIso8601(): String {
  return DateTimeFormatter.ISO_INSTANT.format(this)
}

/**
 * Partial microseconds are truncated, so 1_500 ns after the epoch gives 1, and instants before the
 * epoch give negative values.
 */
inline val Instant.epochMicrosecond: Long
  get() = ChronoUnit.MICROS.between(Instant.EPOCH, this)

fun Instant.toLocalDate(zoneId: ZoneId): LocalDate {
  return ZonedDateTime.ofInstant(this, zoneId).toLocalDate()
}

fun Instant.toLocalTime(zoneId: ZoneId): LocalTime {
  return ZonedDateTime.ofInstant(this, zoneId).toLocalTime()
}
