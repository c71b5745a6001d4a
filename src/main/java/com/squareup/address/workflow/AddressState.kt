/*
 * Holds the editable address fields plus location-lookup and view-mode state, and is Parcelable
 * through @Parcelize. It can be built from an Address or AddressProps, and toAddress converts it
 * back.
 */
package com.squareup.address.workflow

import android.os.Parcelable
import com.squareup.CountryCode
import com.squareup.address.Address
import com.squareup.server.address.PostalLocation
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddressState(
  val street: String,
  val apartment: String,
  val city: String,
  val state: String,
  val postalCode: String,
  val country: CountryCode?,
  val locations: List<PostalLocation> = emptyList(),
  val selectedLocation: Int = 0,
  val viewState: ViewState = ViewState.ShowingAddress,
  val allowToFetchLocations: Boolean = false
) : Parcelable {

  /**
   * Secondary constructors copy only the address fields, so locations start empty,
   * selectedLocation is 0, viewState is ShowingAddress and fetching is disabled.
   */
  constructor(address: Address) : this(
      address.street, address.apartment, address.city, address.state, address.postalCode,
      address.country
  )

  constructor(addressProps: AddressProps) : this(
      addressProps.street, addressProps.apartment, addressProps.city, addressProps.state,
      addressProps.postalCode, addressProps.country
  )

  /**
   * Drops locations, selection, view mode and the fetch flag.
   */
  fun toAddress(): Address {
    return Address(
        street,
        apartment,
        city,
        state,
        postalCode,
        country
    )
  }

  enum class ViewState {
    ShowingAddress,
    ChoosingState
  }
}
