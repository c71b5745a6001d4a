/*
 * Converts card brands both ways between the shadow Card.Brand enum and the bills
 * CardTender.Card.Brand proto, and looks up a bills brand's display name. The round trip is lossy:
 * null, UNKNOWN_BRAND and EBT all end up as UNKNOWN, which goes back as UNKNOWN_BRAND. Both name
 * functions first convert to the shadow brand, take that brand's name resource id from
 * CardBrandResources, and then read the text through either Android Resources or Res.
 */
@file:JvmName("CardBrands")

package com.squareup.card

import android.content.res.Resources
import com.squareup.protos.client.bills.CardTender.Card.Brand
import com.squareup.text.CardBrandResources
import com.squareup.util.Res
import shadow.com.squareup.Card as CDCard

/** Converts to the brand used by the bills protos. */
fun CDCard.Brand?.toBillsBrand(): Brand {
  // Because this when is returned, it must cover every constant, so adding a shadow brand breaks
  // the build until it is mapped here.
  return when (this) {
    null -> Brand.UNKNOWN_BRAND
    CDCard.Brand.VISA -> Brand.VISA
    CDCard.Brand.AMERICAN_EXPRESS -> Brand.AMERICAN_EXPRESS
    CDCard.Brand.MASTER_CARD -> Brand.MASTERCARD
    CDCard.Brand.DISCOVER -> Brand.DISCOVER
    CDCard.Brand.DISCOVER_DINERS -> Brand.DISCOVER_DINERS
    CDCard.Brand.JCB -> Brand.JCB
    CDCard.Brand.ALIPAY -> Brand.ALIPAY
    CDCard.Brand.CASH_APP -> Brand.CASH_APP
    // The names differ between the enums: UNION_PAY corresponds to CHINA_UNIONPAY.
    CDCard.Brand.UNION_PAY -> Brand.CHINA_UNIONPAY
    CDCard.Brand.INTERAC -> Brand.INTERAC
    CDCard.Brand.SQUARE_GIFT_CARD_V2 -> Brand.SQUARE_GIFT_CARD_V2
    CDCard.Brand.FELICA -> Brand.FELICA
    CDCard.Brand.EFTPOS -> Brand.EFTPOS
    CDCard.Brand.UNKNOWN -> Brand.UNKNOWN_BRAND
    CDCard.Brand.SQUARE_CAPITAL_CARD -> Brand.SQUARE_CAPITAL_CARD
  }
}

fun Brand?.toCardBrand(): CDCard.Brand {
  return when (this) {
    null -> CDCard.Brand.UNKNOWN
    Brand.VISA -> CDCard.Brand.VISA
    Brand.AMERICAN_EXPRESS -> CDCard.Brand.AMERICAN_EXPRESS
    Brand.MASTERCARD -> CDCard.Brand.MASTER_CARD
    Brand.DISCOVER -> CDCard.Brand.DISCOVER
    Brand.DISCOVER_DINERS -> CDCard.Brand.DISCOVER_DINERS
    Brand.JCB -> CDCard.Brand.JCB
    Brand.ALIPAY -> CDCard.Brand.ALIPAY
    Brand.CASH_APP -> CDCard.Brand.CASH_APP
    Brand.CHINA_UNIONPAY -> CDCard.Brand.UNION_PAY
    Brand.INTERAC -> CDCard.Brand.INTERAC
    Brand.SQUARE_GIFT_CARD_V2 -> CDCard.Brand.SQUARE_GIFT_CARD_V2
    Brand.FELICA -> CDCard.Brand.FELICA
    Brand.EFTPOS -> CDCard.Brand.EFTPOS
    Brand.UNKNOWN_BRAND -> CDCard.Brand.UNKNOWN
    Brand.SQUARE_CAPITAL_CARD -> CDCard.Brand.SQUARE_CAPITAL_CARD
    // EBT has no shadow brand, so it becomes UNKNOWN; converting that back gives UNKNOWN_BRAND,
    // not EBT.
    Brand.EBT -> CDCard.Brand.UNKNOWN
  }
}

/** Resource ID of the name of this brand. */
fun Brand?.brandNameId(): Int = CardBrandResources.forBrand(toCardBrand()).brandNameId

/** Name of this brand as text. */
fun Brand?.toCharSequence(res: Resources): CharSequence = res.getText(brandNameId())
/**
 * Same lookup through the Res wrapper; a null brand resolves to the UNKNOWN brand's name.
 */
fun Brand?.toCharSequence(res: Res): CharSequence = res.getText(brandNameId())
