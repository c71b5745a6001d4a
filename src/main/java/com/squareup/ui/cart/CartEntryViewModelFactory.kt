/*
 * Declares one builder per kind of cart row, such as comp, discounts, taxes, tips, totals,
 * fulfillment and order items. Each builder turns money amounts, string resource ids, plain labels
 * or cart items into a finished CartEntryViewModel. Callers choose the method that matches the row
 * they are drawing.
 */
package com.squareup.ui.cart

import androidx.annotation.StringRes
import com.squareup.checkout.CartItem
import com.squareup.protos.common.Money

/**
 * Creates a [CartEntryViewModel]
 */
interface CartEntryViewModelFactory {
  fun comp(
    price: Money
  ): CartEntryViewModel

  fun discount(
    @StringRes labelId: Int,
    price: Money,
    enabled: Boolean,
    showWarning: Boolean
  ): CartEntryViewModel

  fun discountItem(
    label: CharSequence,
    price: Money,
    enabled: Boolean
  ): CartEntryViewModel

  fun emptyCustomAmount(
    item: CartItem,
    width: Int,
    enabled: Boolean
  ): CartEntryViewModel

  fun fulfillment(
    isCurbside: Boolean,
    details: String
  ): CartEntryViewModel

  fun lineItem(
    name: CharSequence,
    price: Money,
    enabled: Boolean
  ): CartEntryViewModel

  /**
   * The sub label id is nullable, so a caller can pass null for it.
   */
  fun loyaltyPoints(
    @StringRes labelId: Int,
    @StringRes subLabelId: Int?,
    formattedValue: String
  ): CartEntryViewModel

  fun orderItem(
    item: CartItem,
    allowGlyph: Boolean,
    cartDiningOption: String?,
    wrapModifierList: Boolean,
    enabled: Boolean,
    displayResources: Boolean,
    canSeeSeating: Boolean
  ): CartEntryViewModel

  /**
   * This overload adds canReorder, which defaults to false. A call with only the seven shared
   * arguments resolves to the overload above, because Kotlin prefers the candidate that needs no
   * default values.
   */
  fun orderItem(
    item: CartItem,
    allowGlyph: Boolean,
    cartDiningOption: String?,
    wrapModifierList: Boolean,
    enabled: Boolean,
    displayResources: Boolean,
    canSeeSeating: Boolean,
    canReorder: Boolean = false
  ): CartEntryViewModel

  fun subTotal(
    @StringRes labelId: Int,
    price: Money,
    enabled: Boolean
  ): CartEntryViewModel

  fun surcharge(
    label: String,
    price: Money
  ): CartEntryViewModel

  fun taxes(
    @StringRes labelId: Int,
    price: Money,
    enabled: Boolean,
    forceShowAmount: Boolean
  ): CartEntryViewModel

  /**
   * Does the same as the overload above, but takes the label as text instead of a string resource
   * id.
   */
  fun taxes(
    label: CharSequence,
    price: Money,
    enabled: Boolean,
    forceShowAmount: Boolean
  ): CartEntryViewModel

  fun tip(
    @StringRes labelId: Int,
    price: Money,
    enabled: Boolean
  ): CartEntryViewModel

  fun total(
    @StringRes labelId: Int,
    price: Money,
    enabled: Boolean
  ): CartEntryViewModel

  fun unappliedCoupon(
    @StringRes labelId: Int,
    subtitle: String
  ): CartEntryViewModel
}
