/*
 * Maps Connect v2 card brands onto the shadow Card.Brand enum, with null and OTHER_BRAND both
 * becoming UNKNOWN.
 */
@file:JvmName("ConnectCardBrandConverter")

package com.squareup.card

import com.squareup.protos.connect.v2.resources.Card as ConnectCard
import shadow.com.squareup.Card

/**
 * Direct converter from Connect Card Brands to [Card].
 */
fun ConnectCard.Brand?.toCardBrand(): Card.Brand {
  // As a returned expression, this when fails to compile if a Connect brand is left unmapped.
  return when (this) {
    ConnectCard.Brand.AMERICAN_EXPRESS -> Card.Brand.AMERICAN_EXPRESS
    ConnectCard.Brand.CHINA_UNIONPAY -> Card.Brand.UNION_PAY
    ConnectCard.Brand.DISCOVER -> Card.Brand.DISCOVER
    ConnectCard.Brand.DISCOVER_DINERS -> Card.Brand.DISCOVER_DINERS
    ConnectCard.Brand.JCB -> Card.Brand.JCB
    ConnectCard.Brand.MASTERCARD -> Card.Brand.MASTER_CARD
    ConnectCard.Brand.OTHER_BRAND -> Card.Brand.UNKNOWN
    ConnectCard.Brand.VISA -> Card.Brand.VISA
    // The Connect gift card brand maps to the V2 gift card constant.
    ConnectCard.Brand.SQUARE_GIFT_CARD -> Card.Brand.SQUARE_GIFT_CARD_V2
    ConnectCard.Brand.SQUARE_CAPITAL_CARD -> Card.Brand.SQUARE_CAPITAL_CARD
    ConnectCard.Brand.EFTPOS -> Card.Brand.EFTPOS
    ConnectCard.Brand.FELICA -> Card.Brand.FELICA
    ConnectCard.Brand.INTERAC -> Card.Brand.INTERAC
    null -> Card.Brand.UNKNOWN
  }
}
