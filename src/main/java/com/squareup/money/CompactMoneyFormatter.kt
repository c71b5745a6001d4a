package com.squareup.money

import com.squareup.currency_db.Currencies
import com.squareup.currency_db.NumberFormats
import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.text.CompactFormatter
import com.squareup.text.CompactFormatter.FormatterScale
import com.squareup.util.BigDecimals
import com.squareup.util.Res
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale
import javax.inject.Provider

/**
 * Formatter for formatting money amounts in compact form.
 */
class CompactMoneyFormatter @JvmOverloads constructor(
  res: Res,
  private val localeProvider: Provider<Locale>,
  private val mode: Mode = Mode.DEFAULT
) : CompactFormatter<Money>(res) {

  /** Pre-computed [DecimalFormat] for performance reasons. */
  private val decimalFormatCacheThreadLocal = ThreadLocal<DecimalFormatCache>()

  override fun format(money: Money?): CharSequence {
    if (money == null) return ""

    val currencyCode = money.currency_code
    var decimalFormatCache = decimalFormatCacheThreadLocal.get()
    val locale = localeProvider.get()

    // DecimalFormat keeps the settings changed below, so each thread gets its own instance. It is
    // rebuilt when the currency differs by identity or the locale differs by equality.
    if (decimalFormatCache == null || currencyCode !== decimalFormatCache.currencyCode || locale != decimalFormatCache.locale) {
      decimalFormatCache = DecimalFormatCache(
          currencyCode, locale, NumberFormats.getCurrencyFormat(locale, currencyCode)
      )
      decimalFormatCacheThreadLocal.set(decimalFormatCache)
    }

    val decimalFormat = decimalFormatCache.decimalFormat

    // The cached format is reused across calls, so every branch sets all three fields; otherwise
    // settings from an earlier call would carry over.
    if (needsTruncation(money)) {
      decimalFormat.minimumFractionDigits = mode.minimumFractionDigitsWhenTruncated
      decimalFormat.maximumFractionDigits = DEFAULT_COMPACT_FRACTIONAL_DIGITS
      // DOWN truncates, so the shown value is never larger than the amount. For example, 1.239
      // shows as 1.23.
      decimalFormat.roundingMode = RoundingMode.DOWN
    } else if (mode == Mode.SHORTER && BigDecimals.isIntegral(money.asBigDecimal)) {
      decimalFormat.minimumFractionDigits = 0
      decimalFormat.maximumFractionDigits = 0
      // UNNECESSARY throws ArithmeticException if the formatted value has a fraction. This branch
      // is only taken when the amount in whole units is integral.
      decimalFormat.roundingMode = RoundingMode.UNNECESSARY
    } else {
      val fractionDigits = currencyCode.fractionDigits
      decimalFormat.minimumFractionDigits = fractionDigits
      decimalFormat.maximumFractionDigits = fractionDigits
      decimalFormat.roundingMode = RoundingMode.DOWN
    }

    val (truncatedBigDecimal, numLeadingDigits) = truncatedValueAndScale(
        money, DEFAULT_COMPACT_FRACTIONAL_DIGITS
    )
    val amount = decimalFormatCache.decimalFormat.format(truncatedBigDecimal)
    return abbreviate(amount, numLeadingDigits)
  }

  // Always do whole units math for compact formatting.
  override val Money.asBigDecimal: BigDecimal
    get() = MoneyMath.asDecimalWholeUnits(this)

  /**
   * Override [CompactFormatter]'s [FormatterScale] determination logic for [Money] based on
   * fractionDigits.
   */
  override fun formatterScale(value: Money): FormatterScale {
    val fractionDigits = value.currency_code.fractionDigits

    return when {
      // A currency with no fraction digits is shown unscaled below an absolute value of 1,000,000.
      // For example, 250000 stays whole rather than abbreviated.
      fractionDigits > 0 || BigDecimals.greaterThanOrEqualTo(value.asBigDecimal.abs(), 1000000L) -> {
        super.formatterScale(value)
      }
      else -> {
        FormatterScale.ONE
      }
    }
  }

  /**
   * The mode that controls the precision of the [CompactMoneyFormatter]'s output format.
   *
   * The number of decimal places in the [CompactMoneyFormatter]'s output varies depending on the
   * mode. Also, the truncation logic may not respect the number of decimal digits in the money's
   * currency when in [SHORTER] mode.
   *
   * @property DEFAULT the default mode, which pads truncated amounts to 2 decimal places
   * @property SHORTER mode which avoids printing decimals if they are not needed. Caution: this
   *   strips decimals without respect to the currency's usual number of decimal digits
   */
  enum class Mode {
    DEFAULT,
    SHORTER;

    val minimumFractionDigitsWhenTruncated: Int
      get() = when (this) {
        DEFAULT -> 2 // formatted to at least 2 decimal places.
        SHORTER -> 0 // integral numbers are formatted with 0 decimal digits.
      }
  }

  private class DecimalFormatCache(
    val currencyCode: CurrencyCode,
    val locale: Locale,
    val decimalFormat: DecimalFormat
  )

  companion object {
    /**
     * Fraction digits kept when an amount is truncated to a compact scale.
     */
    private const val DEFAULT_COMPACT_FRACTIONAL_DIGITS = 2
  }
}

/** Number of fraction digits the currency is usually shown with. */
internal val CurrencyCode.fractionDigits: Int
  get() = Currencies.getFractionDigits(this)
