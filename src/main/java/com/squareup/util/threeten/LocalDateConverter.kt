/*
 * Turns a LocalDate into a proto DateTime at midnight in the clock's time zone, rebuilding a
 * threeten ZoneId from that zone's id.
 */
package com.squareup.util.threeten

import com.squareup.util.Clock
import javax.inject.Inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import shadow.com.squareup.protos.common.time.DateTime

class LocalDateConverter @Inject constructor(private val clock: Clock) {

  /**
   * If midnight falls in a daylight-saving gap for that zone, atZone shifts it later by the gap
   * length.
   */
  fun asDateTime12am(localDate: LocalDate): DateTime = LocalDateTime.of(localDate, LocalTime.MIDNIGHT)
      .atZone(ZoneId.of(clock.timeZone.id))
      .toProtoDateTime()

}
