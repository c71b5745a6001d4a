/*
 * Cart comp summary: a total comped amount, or the NoComps singleton that CartData uses by
 * default.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

sealed class CompsApplied : Parcelable {
  @Parcelize
  data class TotalComps(
    val amount: Money
  ) : CompsApplied()

  @Parcelize
  object NoComps : CompsApplied()
}
