/*
 * Formats Money by reading the locale from its provider on each call and passing it, with a fixed
 * mode, to MoneyLocaleFormatter, so a locale change takes effect without a new instance.
 */
package com.squareup.money

import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.money.MoneyLocaleFormatter.Mode
import com.squareup.money.MoneyLocaleFormatter.Mode.DEFAULT
import com.squareup.protos.common.Money
import com.squareup.text.Formatter
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider

/** Implementation of [Formatter] that formats [Money] with a [MoneyLocaleFormatter] for the current locale. */
@SingleIn(AppScope::class)
class MoneyFormatter(
  private val localeProvider: Provider<Locale>,
  private val moneyLocaleFormatter: MoneyLocaleFormatter,
  private val mode: Mode
) : Formatter<Money> {

  /**
   * Constructor used for injection, which always picks DEFAULT mode.
   */
  @Inject
  constructor(
    localeProvider: Provider<Locale>,
    moneyLocaleFormatter: MoneyLocaleFormatter
  ) : this(localeProvider, moneyLocaleFormatter, DEFAULT)

  /**
   * Takes a plain function for the locale and wraps it in a Provider that calls it on each get.
   */
  constructor(
    localeProvider: () -> Locale,
    moneyLocaleFormatter: MoneyLocaleFormatter,
    mode: Mode = DEFAULT
  ) : this(Provider { localeProvider() }, moneyLocaleFormatter, mode)

  override fun format(money: Money?): String {
    return moneyLocaleFormatter.format(money, localeProvider.get(), mode)
  }
}
