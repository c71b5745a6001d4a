/*
 * Three parcelable price shapes: one amount, a min–max span, or Variable carrying no amount.
 */
package com.squareup.onlinestore.repository

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

sealed class ItemizedLinkPrice : Parcelable {
  @Parcelize data class Single(val amount: Money) : ItemizedLinkPrice()
  @Parcelize data class Range(val min: Money, val max: Money) : ItemizedLinkPrice()
  /**
   * A singleton, so every Variable value is the same instance.
   */
  @Parcelize object Variable : ItemizedLinkPrice()
}
