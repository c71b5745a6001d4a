package com.squareup.librarylist.itemsuggestions

import com.squareup.protos.common.CurrencyCode

/**
 * An item suggestion to show in the Library List.
 */
data class ItemSuggestion(
  val iconText: String,
  val name: String,
  val amount: Long,
  val currencyCode: CurrencyCode
)
