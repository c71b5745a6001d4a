package com.squareup.crm.model

import android.os.Parcelable
import com.squareup.CountryCode
import kotlinx.android.parcel.Parcelize

/**
 * Represents a Phone number comprised of two parts: Country Code and the Phone Number itself.
 */
@Parcelize
data class PhoneNumber(
  val countryCode: CountryCode,
  val rawPhone: String
) : Parcelable
