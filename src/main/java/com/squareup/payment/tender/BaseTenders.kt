package com.squareup.payment.tender

import com.squareup.money.MoneyBuilder
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money

/**
 * Returns the total [Money] in this collection of [BaseTender]s.
 */
fun Collection<BaseTender>.totalMoney(currencyCode: CurrencyCode): Money {
  // Sums each tender's total amount and tags it with the given currency; the tenders' own
  // currencies are not checked. An empty collection gives zero.
  return MoneyBuilder.of(sumOf { it.total.amount }, currencyCode)
}

/**
 * Whether or not this collection of [BaseTender]s are eligible for cash rounding in
 * the Swedish permutation of cash rounding.
 *
 * Cash rounding is only applied if there is a cash or zero tender present.
 */
fun Collection<BaseTender>.isSwedishRoundable() =
    isNotEmpty() && any { it is CashTender || it is ZeroTender }
