/*
 * Checks that a shipping rate falls between zero and MaxMoneyScrubber.MAX_MONEY, building both
 * bounds in the amount's currency and passing them to MoneyMath.inRange.
 */
package com.squareup.onlinestore.common

import com.squareup.money.MaxMoneyScrubber
import com.squareup.money.MoneyMath
import com.squareup.money.of
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money

object ShippingRateUtil {

  private const val MIN_SHIPPING_RATE = 0L

  /**
   * Both bounds take the amount's own currency code, so the amount is never compared with a bound
   * in another currency.
   */
  fun isAmountInRange(amount: Money): Boolean =
    MoneyMath.inRange(amount, minPrice(amount.currency_code), maxPrice(amount.currency_code))

  private fun minPrice(currencyCode: CurrencyCode): Money =
    of(currencyCode, MIN_SHIPPING_RATE)

  private fun maxPrice(currencyCode: CurrencyCode): Money =
    of(currencyCode, MaxMoneyScrubber.MAX_MONEY)

}
