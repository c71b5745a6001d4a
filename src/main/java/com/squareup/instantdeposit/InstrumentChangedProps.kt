/*
 * Parcelable bank name and account-number suffix, carried as InstrumentChangedScreen props.
 */
package com.squareup.instantdeposit

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InstrumentChangedProps(
  val bankName: String,
  val accountNumberSuffix: String
) : Parcelable
