/*
 * Builds a single display label from a card's brand and last digits, shared by two card proto
 * types through one private helper.
 */
package com.squareup.balance.core.utility

import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.client.bizbank.ListCardsResponse
import com.squareup.protos.client.deposits.CardInfo
import java.util.Locale

val ListCardsResponse.CardData.formattedBrandAndUnmaskedDigits: String
  get() = formattedBrandAndUnmaskedDigits(card_brand, pan_last_four)

val CardInfo.formattedBrandAndUnmaskedDigits: String
  get() = formattedBrandAndUnmaskedDigits(brand, pan_suffix)

private fun formattedBrandAndUnmaskedDigits(
    brand: CardTender.Card.Brand,
    panSuffix: String,
): String = buildString {
  val brandName = brand.name.lowercase(Locale.US).capitalize()
  // A non-breaking space keeps the brand and digits on one line, so brand VISA with suffix 1234
  // gives "Visa 1234".
  append("$brandName\u00A0$panSuffix")
}
