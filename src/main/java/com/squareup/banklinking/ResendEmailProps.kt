package com.squareup.banklinking

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Properties used to configure the resending of an email for a bank account.
 */
@Parcelize data class ResendEmailProps(
  val bankAccountToken: String
) : Parcelable
