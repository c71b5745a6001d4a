package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import com.squareup.protos.common.Money
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

/**
 * Quantity can be represented by an Integer like 5 units of Coffee
 * or a fractional number like 3.75 oz. of Coffee
 */
sealed class Quantity : Parcelable {

  /**
   * Whole units with no unit name or unit price. The count is not range-checked here.
   */
  @Parcelize
  data class IntegerQuantity(val quantity: Int) : Quantity()

  /**
   * BigDecimal equality includes scale, so quantities 4.445 and 4.44500 make unequal
   * FractionalQuantity values.
   */
  @Parcelize
  data class FractionalQuantity(
    /**
     * The quantity of the line item.
     */
    val quantity: BigDecimal,

    /**
     * The unit the item was sold in, and its abbreviated name.
     * Unit refers to custom unit feature at merchants
     */
    val unitAbbreviation: String,

    /**
     * The price of a single unit.
     */
    val unitPrice: Money,

    /**
     * Precision indicating the number of decimal places allowed. Example:
     * - Hamburger with at most 2 decimal places, entered quantity: 3.44
     * - Grains with at most 5 decimal places, entered quantity: 4.44500
     */
    val quantityPrecision: Int
  ) : Quantity()
}
