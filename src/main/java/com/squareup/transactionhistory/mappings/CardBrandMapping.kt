/*
 * Converts card brands among three enum types by looking each value up in a private table whose
 * rows pair the same brand across all three types. Each converter returns null for null input and
 * falls back to an UNKNOWN constant when no row matches.
 */
package com.squareup.transactionhistory.mappings

import com.squareup.protos.client.bills.CardTender
import com.squareup.transactionhistory.CardBrand
import shadow.com.squareup.Card

/**
 * The table is scanned linearly by values(). No row holds an UNKNOWN brand, so UNKNOWN on either
 * side always takes the fallback path.
 */
private enum class CardBrandMapping(
  internal val protoCardBrand: CardTender.Card.Brand?,
  internal val billsCardBrand: Card.Brand?,
  internal val transactionHistoryCardBrand: CardBrand?
) {
  VISA(
      CardTender.Card.Brand.VISA,
      Card.Brand.VISA,
      CardBrand.VISA
  ),
  MASTERCARD(
      CardTender.Card.Brand.MASTERCARD,
      Card.Brand.MASTERCARD,
      CardBrand.MASTERCARD
  ),
  AMERICAN_EXPRESS(
      CardTender.Card.Brand.AMERICAN_EXPRESS,
      Card.Brand.AMERICAN_EXPRESS,
      CardBrand.AMERICAN_EXPRESS
  ),
  DISCOVER(
      CardTender.Card.Brand.DISCOVER,
      Card.Brand.DISCOVER,
      CardBrand.DISCOVER
  ),
  DISCOVER_DINERS(
      CardTender.Card.Brand.DISCOVER_DINERS,
      Card.Brand.DISCOVER_DINERS,
      CardBrand.DISCOVER_DINERS
  ),
  JCB(
      CardTender.Card.Brand.JCB,
      Card.Brand.JCB,
      CardBrand.JCB
  ),
  CHINA_UNIONPAY(
      CardTender.Card.Brand.CHINA_UNIONPAY,
      Card.Brand.CHINA_UNIONPAY,
      CardBrand.CHINA_UNIONPAY
  ),
  SQUARE_GIFT_CARD(
      CardTender.Card.Brand.SQUARE_GIFT_CARD,
      Card.Brand.SQUARE_GIFT_CARD,
      CardBrand.SQUARE_GIFT_CARD
  ),
  OTHER_BRAND(
      CardTender.Card.Brand.OTHER_BRAND,
      Card.Brand.OTHER_BRAND,
      CardBrand.OTHER_BRAND
  )
}

/**
 * Null input stays null, while a non-null brand with no row becomes CardBrand.UNKNOWN, which keeps
 * an absent brand distinct from an unrecognized one.
 */
fun CardTender.Card.Brand?.toCardBrand(): CardBrand? {
  if (this == null) return null
  return CardBrandMapping
      .values()
      .find { it.protoCardBrand == this }
      ?.transactionHistoryCardBrand ?: CardBrand.UNKNOWN
}

fun Card.Brand?.toCardBrand(): CardBrand? {
  if (this == null) return null
  return CardBrandMapping
      .values()
      .find { it.billsCardBrand == this }
      ?.transactionHistoryCardBrand ?: CardBrand.UNKNOWN
}

/**
 * This is the reverse direction; for example, CardBrand.UNKNOWN finds no row and so yields
 * Card.Brand.UNKNOWN.
 */
fun CardBrand?.toBrand(): Card.Brand? {
  if (this == null) return null
  return CardBrandMapping
      .values()
      .find { it.transactionHistoryCardBrand == this }
      ?.billsCardBrand ?: Card.Brand.UNKNOWN
}
