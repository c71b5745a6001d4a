package com.squareup.money

import com.squareup.currency_db.Currencies
import com.squareup.currency_db.NumberFormats
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale
import javax.inject.Inject

class MoneyLocaleFormatter @Inject constructor() {

  /** Pre-computed [DecimalFormat] for performance reasons. */
  private val decimalFormatCacheThreadLocal = ThreadLocal<DecimalFormatCache>()

  fun format(
    money: Money?,
    locale: Locale,
    mode: Mode
  ): String {
    if (money == null) return ""

    val currencyCode = money.currency_code
    var cache = decimalFormatCacheThreadLocal.get()

    // DecimalFormat is mutated below, so it is held per thread. It is rebuilt when the currency
    // differs by identity or the locale differs by equality.
    if (cache == null || currencyCode !== cache.currencyCode || locale != cache.locale) {
      cache = DecimalFormatCache(
          currencyCode,
          locale,
          NumberFormats.getCurrencyFormat(locale, currencyCode)
      )
      decimalFormatCacheThreadLocal.set(cache)
    }

    // Force correct number of fraction digits
    val minimumFractionDigits =
      if (mode == Mode.SHORTER && money.isWholeUnits) {
        0
      } else {
        Currencies.getFractionDigits(currencyCode)
      }
    // Set on every call because the cached format keeps the previous value. Only the minimum is
    // changed; the maximum stays as the currency format set it. With 100 subunits per unit in
    // SHORTER mode, 500 prints with no decimals but 550 prints as 5.50.
    cache.decimalFormat.minimumFractionDigits = minimumFractionDigits

    return cache.decimalFormat.format(money.asDecimalWholeUnits())
  }

  /**
   * Whether this [Money] is an exact multiple of its currency units.
   */
  private val Money.isWholeUnits: Boolean
    get() = amount % Currencies.getSubunitsPerUnit(currency_code) == 0L

  /**
   * Amount of this [Money] in whole units of its currency.
   */
  private fun Money.asDecimalWholeUnits(): BigDecimal {
    val subunitsPerUnit = Currencies.getSubunitsPerUnit(currency_code)
    // Exact division, for example 1234 / 100 = 12.34. divide throws ArithmeticException if the
    // quotient does not terminate.
    return BigDecimal(amount).divide(BigDecimal(subunitsPerUnit))
  }

  /**
   * The mode that controls the precision of the format.
   *
   * @property DEFAULT the default mode which prints at least the currency's usual number of decimal
   *   places (padded if needed)
   * @property SHORTER mode which only prints a value's decimal places if it actually has decimals.
   */
  enum class Mode { DEFAULT, SHORTER }

  private class DecimalFormatCache(
    val currencyCode: CurrencyCode,
    val locale: Locale,
    val decimalFormat: DecimalFormat
  )
}
