/*
 * Wraps a list data type in a parcelable configuration, with one shared instance for each handled
 * type, reached through ofDataType. Parceling stores only the enum ordinal, and restoring maps it
 * back through values() into a new instance.
 */
package com.squareup.ui.items

import android.os.Parcel
import android.os.Parcelable

/**
 * Tells a detail searchable list which [DetailSearchableListDataType] it displays.
 */
class DetailSearchableListConfiguration private constructor(
  val dataType: DetailSearchableListDataType
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    // The ordinal is the enum's position, so the writer and the reader must share the same enum
    // declaration order.
    parcel.writeInt(dataType.ordinal)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DetailSearchableListConfiguration> =
      object : Parcelable.Creator<DetailSearchableListConfiguration> {
        // Builds a fresh object instead of returning the matching constant; since equals is not
        // overridden, a restored Items configuration is not equal to ITEMS.
        override fun createFromParcel(parcel: Parcel) =
          DetailSearchableListConfiguration(DetailSearchableListDataType.values()[parcel.readInt()])

        override fun newArray(size: Int) = arrayOfNulls<DetailSearchableListConfiguration>(size)
      }

    val RESOURCES =
      DetailSearchableListConfiguration(
          DetailSearchableListDataType.Resources
      )

    val ITEMS = DetailSearchableListConfiguration(
        DetailSearchableListDataType.Items
    )

    val OPTIONS = DetailSearchableListConfiguration(
        DetailSearchableListDataType.Options
    )

    val SERVICES = DetailSearchableListConfiguration(
        DetailSearchableListDataType.Services
    )

    val UNITS = DetailSearchableListConfiguration(
        DetailSearchableListDataType.Units
    )

    val DISCOUNTS = DetailSearchableListConfiguration(
        DetailSearchableListDataType.Discounts
    )

    /**
     * Maps a data type to its shared constant, e.g. Units gives UNITS, so callers reuse and
     * compare the same instances.
     */
    fun ofDataType(dataType: DetailSearchableListDataType): DetailSearchableListConfiguration {
      return when (dataType) {
        DetailSearchableListDataType.Resources -> RESOURCES
        DetailSearchableListDataType.Items -> ITEMS
        DetailSearchableListDataType.Options -> OPTIONS
        DetailSearchableListDataType.Services -> SERVICES
        DetailSearchableListDataType.Units -> UNITS
        DetailSearchableListDataType.Discounts -> DISCOUNTS
        else -> TODO(
            "CATALOG-8676: refactor old lists to use the workflow"
        )
      }
    }
  }
}
