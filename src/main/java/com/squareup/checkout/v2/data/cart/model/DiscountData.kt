/*
 * Either an applied discount or none, as two singletons carrying no amount or text.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class DiscountData : Parcelable {
  @Parcelize object DiscountApplied : DiscountData()
  @Parcelize object NoDiscount : DiscountData()
}
