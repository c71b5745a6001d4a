/*
 * Parcelable state of dining options: either a list with the selected item, or none.
 */
package com.squareup.checkout.v2.data.cart.diningoptions.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class DiningOptionsData : Parcelable {
  @Parcelize
  data class HasDiningOptions(
    val diningOptionItems: List<DiningOptionItem>,
    val selectedOptionItem: DiningOptionItem
  ) : DiningOptionsData()

  @Parcelize
  object NoDiningOptions : DiningOptionsData() {
    /**
     * Replaces the default object toString with a fixed readable name.
     */
    override fun toString(): String = "NoDiningOptions"
  }
}
