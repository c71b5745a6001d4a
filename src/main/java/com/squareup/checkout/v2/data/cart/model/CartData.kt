/*
 * Holds a cart as one Parcelable value: line items, total, saved-ticket items, and comp, discount
 * and tax summaries.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

/**
 * Defaults let callers leave out absent extras.
 */
@Parcelize
data class CartData(
  val items: List<ItemData>,
  val totalAmount: Money,
  val savedTicketItems: List<ItemData> = emptyList(),
  val compsApplied: CompsApplied = CompsApplied.NoComps,
  val discountsApplied: DiscountsApplied = DiscountsApplied.NoDiscounts,
  val taxApplied: TaxesApplied = TaxesApplied.NoTaxes
) : Parcelable
