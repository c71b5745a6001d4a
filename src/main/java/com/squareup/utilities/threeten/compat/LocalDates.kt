package com.squareup.utilities.threeten.compat

import com.squareup.utilities.threeten.asIso8601
import java.util.Date
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * The [Date] for the start of this day.
 */
fun LocalDate.toDate() = atStartOfDay().toDate()

/**
 * The [LocalDate] represented by this [Date], in the context of the given [timeZone].
 */
fun Date.toLocalDate(timeZone: ZoneId): LocalDate =
  Instant.ofEpochMilli(time).atZone(timeZone).toLocalDate()

/**
 * Formats this date as an ISO 8601 string of the start of the day in [timeZone].
 */
fun LocalDate.asIso8601(timeZone: ZoneId): String =
    atStartOfDay(timeZone).toInstant().asIso8601()
