/*
 * Carries a configuration and a button flag into a detail searchable list, parceled by writing the
 * nested configuration and then the flag.
 */
package com.squareup.ui.items

import android.os.Parcel
import android.os.Parcelable
import com.squareup.util.Parcels

data class DetailSearchableListInput(
  val configuration: DetailSearchableListConfiguration,
  /** Whether the "set up item grid" button is supported. */
  val supportSetUpItemGridButton: Boolean = true
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.writeParcelable(configuration, flags)
    // The flag is stored as an int after the configuration, and createFromParcel reads both back
    // in this same order.
    Parcels.writeBooleanAsInt(parcel, supportSetUpItemGridButton)
  }

  companion object CREATOR : Parcelable.Creator<DetailSearchableListInput> {
    override fun createFromParcel(parcel: Parcel) = DetailSearchableListInput(
        parcel.readParcelable<DetailSearchableListConfiguration>(javaClass.classLoader)!!,
        Parcels.readBooleanFromInt(parcel)
    )

    override fun newArray(size: Int) = arrayOfNulls<DetailSearchableListInput>(size)
  }
}
