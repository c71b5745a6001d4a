/*
 * Holds one cart line item as a Parcelable value. Callers must give name and totalAmount. Quantity
 * defaults to one whole unit, and the text, discount, comp and void fields default to their empty
 * variants.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import com.squareup.checkout.v2.data.cart.model.CompData.NoComp
import com.squareup.checkout.v2.data.cart.model.DiscountData.NoDiscount
import com.squareup.checkout.v2.data.cart.model.Quantity.IntegerQuantity
import com.squareup.checkout.v2.data.cart.model.TextData.NoText
import com.squareup.checkout.v2.data.cart.model.VoidData.NotVoided
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ItemData(
  val name: String,
  val quantity: Quantity = IntegerQuantity(1),
  val totalAmount: Money,
  val variationName: TextData = NoText,
  val note: TextData = NoText,
  val discountApplied: DiscountData = NoDiscount,
  val compApplied: CompData = NoComp,
  val voided: VoidData = NotVoided
) : Parcelable
