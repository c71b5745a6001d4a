/*
 * Derives an ItemizedLinkPrice from a library entry's variation prices.
 */
@file:JvmName("ItemizedLinkKt")

package com.squareup.onlinestore.repository

import com.squareup.money.MoneyMath
import com.squareup.shared.catalog.synthetictables.LibraryEntry

val LibraryEntry.itemizedLinkPrice: ItemizedLinkPrice
  get() = when {
    // Checked first, so any variable-priced variation yields Variable even when min and max
    // differ.
    hasVariationWithVariablePricing() -> ItemizedLinkPrice.Variable
    // Equal bounds, e.g. min 5.00 and max 5.00, give Single(5.00).
    MoneyMath.isEqual(minPrice, maxPrice) -> ItemizedLinkPrice.Single(minPrice)
    else -> ItemizedLinkPrice.Range(
        minPrice, maxPrice
    )
  }
