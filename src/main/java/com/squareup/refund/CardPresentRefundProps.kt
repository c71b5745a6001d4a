/*
 * Refund input: the amount plus the card's brand, last four digits and optional account type.
 */
package com.squareup.refund

import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.common.Money

data class CardPresentRefundProps(
  val refundMoney: Money,
  val cardBrand: String,
  val cardLastFour: String,
  val accountType: CardTender.AccountType?
)
