/*
 * Dagger module that supplies the qualified Formatter<Money> variants and a tax-percentage
 * formatter. Most are app-scoped singletons built from a locale Provider, Res and the shared
 * MoneyLocaleFormatter. The two compact accounting formatters are unscoped: each request gets a
 * new AccountingFormatter wrapping the same scoped compact formatter. Two @Binds methods map
 * concrete formatter classes straight to their qualifiers.
 */
package com.squareup.money;

import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.protos.common.Money;
import com.squareup.text.Formatter;
import com.squareup.util.Percentage;
import com.squareup.util.Res;

import dagger.Binds;
import dagger.Provides;

import java.util.Locale;

import javax.inject.Provider;

@dagger.Module
public abstract class MoneyModule {

  // A MoneyFormatter that always uses the shorter format.
  @Provides @SingleIn(AppScope.class) @Shorter
  static Formatter<Money> provideShortMoneyFormatter(
      Provider<Locale> localeProvider, MoneyLocaleFormatter localeFormatter) {
    return new MoneyFormatter(localeProvider,
        localeFormatter, MoneyLocaleFormatter.Mode.SHORTER);
  }

  /**
   * Unlike the shorter formatter, this one also receives Res along with the locale Provider and
   * shared locale formatter.
   */
  @Provides @SingleIn(AppScope.class) @Cents static Formatter<Money> provideRealCentsMoneyFormatter(
      Provider<Locale> localeProvider, Res res, MoneyLocaleFormatter localeFormatter) {
    return new CentsMoneyFormatter(localeProvider, res, localeFormatter);
  }

  @PositiveNegativeFormat @Binds
  abstract Formatter<Money> bindPlusSignFormatter(PositiveNegativeFormatter formatter);

  @AccountingFormat @Binds
  abstract Formatter<Money> bindAccountingFormatter(AccountingFormatter accountingFormatter);

  /**
   * The default-mode compact formatter; the next method differs only by passing Mode.SHORTER.
   */
  @Provides @SingleIn(AppScope.class) @CompactMoney
  static Formatter<Money> provideCompactMoneyFormatter(Provider<Locale> localeProvider, Res res) {
    return new CompactMoneyFormatter(res, localeProvider);
  }

  @Provides @SingleIn(AppScope.class) @CompactShorterMoney static Formatter<Money>
  provideCompactShorterMoneyFormatter(Provider<Locale> localeProvider, Res res) {
    return new CompactMoneyFormatter(res, localeProvider, CompactMoneyFormatter.Mode.SHORTER);
  }

  @Provides @CompactAccountingFormat
  static Formatter<Money> provideCompactAccountingFormatter(
      @CompactMoney Formatter<Money> compactFormatter, Res res) {
    return new AccountingFormatter(compactFormatter, res);
  }

  @Provides @CompactShorterAccountingFormat static Formatter<Money>
  provideCompactShorterAccountingFormatter(@CompactShorterMoney Formatter<Money> compactShorterFormatter,
      Res res) {
    return new AccountingFormatter(compactShorterFormatter, res);
  }

  @Provides @ForTaxPercentage @SingleIn(AppScope.class) static Formatter<Percentage> provideTaxPercentageFormatter(
      Provider<Locale> localeProvider, Res res) {
    return new TaxPercentageFormatter(localeProvider, res);
  }
}
