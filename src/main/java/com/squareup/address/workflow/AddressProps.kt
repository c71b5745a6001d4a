/*
 * Parcelable input for the address workflow, holding the address fields, the country and whether
 * editing is enabled. The secondary constructor builds it from an Address and falls back to
 * defaultCountryCode, US unless given, when the address has no country.
 */
package com.squareup.address.workflow

import android.os.Parcelable
import com.squareup.CountryCode
import com.squareup.address.Address
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddressProps(
  val street: String,
  val apartment: String,
  val city: String,
  val state: String,
  val postalCode: String,
  val country: CountryCode,
  val enabled: Boolean = true
) : Parcelable {
  constructor(
    address: Address,
    defaultCountryCode: CountryCode = CountryCode.US,
    enabled: Boolean = true
  ) : this(
      address.street,
      address.apartment,
      address.city,
      address.state,
      address.postalCode,
      address.country ?: defaultCountryCode,
      enabled = enabled
  )
}
