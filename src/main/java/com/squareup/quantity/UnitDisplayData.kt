/*
 * Holds a measurement unit's display name, abbreviation and decimal precision, and is parcelable
 * so it can travel between Android components. The companion factories build it from a catalog
 * unit, an order quantity unit or an itemization, and each falls back to the default-valued
 * instance from empty() when no unit is found. isEmpty tests against that same instance, and
 * getQuantityPrecisionHint turns the precision into a localized hint string.
 */
package com.squareup.quantity

import android.os.Parcelable
import com.squareup.orders.model.Order
import com.squareup.protos.client.bills.Itemization
import com.squareup.shared.catalog.connectv2.models.CatalogMeasurementUnit
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UnitDisplayData(
  val unitName: String = "",
  val unitAbbreviation: String = "",
  val quantityPrecision: Int = 0
) : Parcelable {
  /**
   * Only precisions 0 through 5 have a hint. Any other value, such as -1 or 6, throws
   * IllegalArgumentException instead of returning a string.
   */
  fun getQuantityPrecisionHint(res: Res): String = when (quantityPrecision) {
    0 -> res.getString(R.string.precision_display_value_0)
    1 -> res.getString(R.string.precision_display_value_1)
    2 -> res.getString(R.string.precision_display_value_2)
    3 -> res.getString(R.string.precision_display_value_3)
    4 -> res.getString(R.string.precision_display_value_4)
    5 -> res.getString(R.string.precision_display_value_5)
    else -> throw IllegalArgumentException("invalid precision set")
  }

  fun isEmpty(): Boolean {
    // Data-class equality compares all three fields, so a value that keeps the default name and
    // abbreviation but has precision 2 does not count as empty.
    return this == empty()
  }

  companion object {
    @JvmStatic
    fun empty(): UnitDisplayData {
      return UnitDisplayData()
    }

    @JvmStatic
    fun of(
      unitName: String,
      unitAbbreviation: String,
      quantityPrecision: Int
    ): UnitDisplayData {
      return UnitDisplayData(unitName, unitAbbreviation, quantityPrecision)
    }

    @JvmStatic
    fun fromCatalogMeasurementUnit(
      res: Res,
      catalogMeasurementUnit: CatalogMeasurementUnit?
    ): UnitDisplayData {
      // A null catalog unit gives empty() instead of failing.
      return if (catalogMeasurementUnit != null) {
        UnitDisplayData(
          unitName = catalogMeasurementUnit.measurementUnit.localizedName(res),
          unitAbbreviation = catalogMeasurementUnit.measurementUnit.localizedAbbreviation(res),
          quantityPrecision = catalogMeasurementUnit.precision
        )
      } else {
        empty()
      }
    }

    @JvmStatic
    fun fromQuantityUnit(
      res: Res,
      quantityUnit: Order.QuantityUnit?
    ): UnitDisplayData {
      return if (quantityUnit != null) {
        // A missing precision on the order unit is read as 0, which keeps getQuantityPrecisionHint
        // from throwing.
        UnitDisplayData(
          unitName = quantityUnit.measurement_unit.localizedName(res),
          unitAbbreviation = quantityUnit.measurement_unit.localizedAbbreviation(res),
          quantityPrecision = quantityUnit.precision ?: 0
        )
      } else {
        empty()
      }
    }

    @JvmStatic
    fun fromItemization(
      res: Res,
      itemization: Itemization
    ): UnitDisplayData {
      // The itemization's own measurement unit wins. Only when it is null does the code walk the
      // configuration chain, and a null anywhere in that chain ends in empty().
      val quantityUnit = itemization.measurement_unit
          ?: itemization.configuration?.selected_options?.item_variation_details?.write_only_backing_details?.measurement_unit

      return fromQuantityUnit(res, quantityUnit)
    }
  }
}
