/*
 * Results a time picker emits: either canceled or a chosen time.
 */
package com.squareup.time.pickers

import org.threeten.bp.LocalTime

sealed class NativeTimePickerOutput {
  object Canceled : NativeTimePickerOutput()
  data class Selected(val localTime: LocalTime) : NativeTimePickerOutput()
}
