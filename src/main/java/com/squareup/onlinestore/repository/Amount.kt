/*
 * A price that can be sent as a Parcelable: either a fixed Money value or an amount the buyer
 * chooses.
 */
package com.squareup.onlinestore.repository

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

sealed class Amount : Parcelable {
  @Parcelize
  data class Fixed(val price: Money) : Amount()

  @Parcelize
  object BuyerControlled : Amount()
}
