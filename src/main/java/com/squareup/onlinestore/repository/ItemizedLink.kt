/*
 * Holds one item's display fields and its price shape; Parcelable, so it can travel in a Bundle or
 * Intent.
 */
package com.squareup.onlinestore.repository

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ItemizedLink(
  val id: String,
  val name: String,
  val abbreviation: String,
  val imageUrl: String,
  val color: String,
  val price: ItemizedLinkPrice
) : Parcelable
