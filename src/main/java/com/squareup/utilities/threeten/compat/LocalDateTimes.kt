package com.squareup.utilities.threeten.compat

import java.util.Calendar
import java.util.Date
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun LocalDateTime.toDate(): Date {
  val calendar = Calendar.getInstance()
  // Clearing resets the milliseconds that getInstance fills from the current time.
  calendar.clear()
  // Calendar months are zero-based, so March (3) becomes 2; fields use the default zone and
  // nanoseconds are dropped.
  calendar[year, monthValue - 1, dayOfMonth, hour, minute] = second
  return calendar.time
}

/**
 * Create a calendar referencing a specific instant in the context of the given [zoneId].
 */
fun LocalDateTime.toCalendar(zoneId: ZoneId): Calendar =
    Instants.toCalendar(atZone(zoneId).toInstant(), zoneId)

fun LocalDateTime.toInstant(zoneId: ZoneId): Instant =
    atZone(zoneId).toInstant()
