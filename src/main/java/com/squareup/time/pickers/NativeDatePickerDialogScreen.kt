/*
 * Describes a native date-picker dialog: the props, a cancel callback and a callback taking the
 * chosen year, month and day. It also carries the allowed range as epoch milliseconds in the
 * props' zone.
 */
package com.squareup.time.pickers

import com.squareup.utilities.threeten.toEpochMilli
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import shadow.com.squareup.workflow.legacy.V2Screen

data class NativeDatePickerDialogScreen(
  val nativeDatePickerProps: NativeDatePickerProps,
  val onCancel: () -> Unit,
  val onDateSelected: (
    year: Int,
    month: Int,
    dayOfMonth: Int
  ) -> Unit,
) : V2Screen {

  /**
   * minDate uses the start of its day (LocalTime.MIN) and maxDate uses the end of its day
   * (LocalTime.MAX), so both boundary days can be selected in full.
   */
  internal val minDate =
    ZonedDateTime.of(nativeDatePickerProps.minDate, LocalTime.MIN, nativeDatePickerProps.zoneId)
      .toEpochMilli()

  internal val maxDate =
    ZonedDateTime.of(nativeDatePickerProps.maxDate, LocalTime.MAX, nativeDatePickerProps.zoneId)
      .toEpochMilli()
}
