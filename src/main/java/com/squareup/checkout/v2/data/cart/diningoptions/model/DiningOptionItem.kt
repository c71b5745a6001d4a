/*
 * Parcelable dining option value pairing an id with a name.
 */
package com.squareup.checkout.v2.data.cart.diningoptions.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DiningOptionItem(
  val id: String,
  val name: String
) : Parcelable
