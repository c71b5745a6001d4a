/*
 * Immutable settings for a date picker dialog: its starting date, selectable range, and flags for
 * clearing, omitting the year and showing it.
 */
package com.squareup.register.widgets

import org.threeten.bp.LocalDate
import org.threeten.bp.Month

internal data class NohoDatePickerDialogProps(
  val currentDate: LocalDate,
  val minDate: LocalDate = DEFAULT_MIN_DATE,
  val maxDate: LocalDate = DEFAULT_MAX_DATE,
  val allowClear: Boolean = false,
  val allowNoYear: Boolean = false,
  val shouldShowYear: Boolean = true
) {
  companion object {
    /**
     * Bounds used when a caller passes none.
     */
    val DEFAULT_MIN_DATE: LocalDate = LocalDate.of(1900, Month.JANUARY, 1)
    val DEFAULT_MAX_DATE: LocalDate = LocalDate.of(2099, Month.DECEMBER, 31)
  }
}
