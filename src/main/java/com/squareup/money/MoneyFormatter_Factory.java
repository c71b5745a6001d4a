/*
 * Dagger factory that builds a MoneyFormatter from a locale Provider and a formatter Provider.
 */
package com.squareup.money;

import dagger.internal.Factory;

import java.util.Locale;

import javax.inject.Provider;

public final class MoneyFormatter_Factory implements Factory<MoneyFormatter> {
  private final Provider<Locale> localeProvider;

  private final Provider<MoneyLocaleFormatter> formatterProvider;

  public MoneyFormatter_Factory(
      Provider<Locale> localeProvider,
      Provider<MoneyLocaleFormatter> formatterProvider) {
    this.localeProvider = localeProvider;
    this.formatterProvider = formatterProvider;
  }

  @Override
  public MoneyFormatter get() {
    // The locale Provider is passed through as-is rather than resolved to a Locale. Only the
    // formatter provider is called here, once for each get().
    return newInstance(localeProvider, formatterProvider.get());
  }

  public static MoneyFormatter_Factory create(
      Provider<Locale> localeProvider,
      Provider<MoneyLocaleFormatter> formatterProvider) {
    return new MoneyFormatter_Factory(localeProvider, formatterProvider);
  }

  /**
   * Builds a MoneyFormatter directly from an already resolved MoneyLocaleFormatter, without going
   * through a factory instance.
   */
  public static MoneyFormatter newInstance(Provider<Locale> localeProvider,
      MoneyLocaleFormatter formatter) {
    return new MoneyFormatter(localeProvider, formatter);
  }
}
