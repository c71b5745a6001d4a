/*
 * Cart discount summary: a total discounted amount, or the NoDiscounts singleton that CartData
 * uses by default.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

sealed class DiscountsApplied : Parcelable {
  @Parcelize
  data class TotalDiscounts(
    val amount: Money
  ) : DiscountsApplied()

  @Parcelize
  object NoDiscounts : DiscountsApplied()
}
