/*
 * Parcelable picker input: the initial time and whether to use 24-hour format.
 */
package com.squareup.time.pickers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalTime

@Parcelize data class NativeTimePickerProps(
  val startTime: LocalTime,
  val is24Hour: Boolean
) : Parcelable
