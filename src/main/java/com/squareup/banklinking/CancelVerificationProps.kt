/*
 * Parcelable props holding the bank account token that the cancel-verification workflow runner
 * receives.
 */
package com.squareup.banklinking

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class CancelVerificationProps(
  val bankAccountToken: String
) : Parcelable
