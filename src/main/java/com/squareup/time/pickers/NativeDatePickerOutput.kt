/*
 * Reports a date-picker result: either the chosen LocalDate or a cancellation.
 */
package com.squareup.time.pickers

import org.threeten.bp.LocalDate

sealed class NativeDatePickerOutput {
  data class Selected(val localDate: LocalDate) : NativeDatePickerOutput()
  object Canceled : NativeDatePickerOutput()
}
