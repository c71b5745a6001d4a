package com.squareup.time.pickers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate
import org.threeten.bp.Month
import org.threeten.bp.ZoneId

/**
 * Specifies the props passed in to [NativeDatePickerWorkflow].
 * The implemented workflow should later pass these in to NativeDatePickerDialogScreen so
 * the correct configured dialog is drawn.
 *
 * @param startDate Date that the picker will open at.
 * @param zoneId Time zone for the picker.
 * @param minDate The earliest selectable date. Defaults to 1900-01-01.
 * @param maxDate The latest selectable date. Defaults to 2099-12-31.
 */
@Parcelize
data class NativeDatePickerProps(
  val startDate: LocalDate,
  val zoneId: ZoneId,
  val minDate: LocalDate = DEFAULT_MIN_DATE,
  val maxDate: LocalDate = DEFAULT_MAX_DATE,

  /**
   * Whether or not to show the year section for the date picker.
   * Default value is false.
   */
  val showYear: Boolean = false
) : Parcelable {
  /**
   * Bounds used when the caller omits minDate or maxDate. Nothing here checks that minDate <=
   * startDate <= maxDate, so callers keep that order themselves.
   */
  companion object {
    val DEFAULT_MIN_DATE: LocalDate = LocalDate.of(1900, Month.JANUARY, 1)
    val DEFAULT_MAX_DATE: LocalDate = LocalDate.of(2099, Month.DECEMBER, 31)
  }
}
