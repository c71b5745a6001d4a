/*
 * Assembles a CardreadersInitializer from seven providers covering the reader registry, payments,
 * currency, account settings, feature flags, the V2 API shim and the reader oracle. get resolves
 * all seven on each call and passes them by position, and the static helpers build either this
 * factory from providers or the initializer from resolved values. Since each dependency has a
 * distinct type, a difference in order between these methods and the initializer's constructor
 * fails at compile time rather than wiring the wrong object.
 */
package com.squareup.cardreaders;

import com.squareup.cdx.payment.CardreaderPayments;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.ui.settings.paymentdevices.CardReaderOracle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardreadersInitializer_Factory implements Factory<CardreadersInitializer> {
  private final Provider<Cardreaders> cardreadersProvider;

  private final Provider<CardreaderPayments> cardreaderPaymentsProvider;

  /**
   * The currency is read through a provider, so the value used is whatever that provider returns
   * when get runs, not when this factory was built.
   */
  private final Provider<CurrencyCode> currencyCodeProvider;

  private final Provider<AccountStatusSettings> accountStatusSettingsProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<V2ApiShim> v2ApiShimProvider;

  private final Provider<CardReaderOracle> cardReaderOracleProvider;

  public CardreadersInitializer_Factory(
      Provider<Cardreaders> cardreadersProvider,
      Provider<CardreaderPayments> cardreaderPaymentsProvider,
      Provider<CurrencyCode> currencyCodeProvider,
      Provider<AccountStatusSettings> accountStatusSettingsProvider,
      Provider<Features> featuresProvider,
      Provider<V2ApiShim> v2ApiShimProvider,
      Provider<CardReaderOracle> cardReaderOracleProvider) {
    this.cardreadersProvider = cardreadersProvider;
    this.cardreaderPaymentsProvider = cardreaderPaymentsProvider;
    this.currencyCodeProvider = currencyCodeProvider;
    this.accountStatusSettingsProvider = accountStatusSettingsProvider;
    this.featuresProvider = featuresProvider;
    this.v2ApiShimProvider = v2ApiShimProvider;
    this.cardReaderOracleProvider = cardReaderOracleProvider;
  }

  @Override
  public CardreadersInitializer get() {
    // All seven providers are called in field order on every get, so one call can create each
    // unscoped dependency afresh.
    return new CardreadersInitializer(
        cardreadersProvider.get(),
        cardreaderPaymentsProvider.get(),
        currencyCodeProvider.get(),
        accountStatusSettingsProvider.get(),
        featuresProvider.get(),
        v2ApiShimProvider.get(),
        cardReaderOracleProvider.get());
  }

  public static CardreadersInitializer_Factory create(
      Provider<Cardreaders> cardreadersProvider,
      Provider<CardreaderPayments> cardreaderPaymentsProvider,
      Provider<CurrencyCode> currencyCodeProvider,
      Provider<AccountStatusSettings> accountStatusSettingsProvider,
      Provider<Features> featuresProvider,
      Provider<V2ApiShim> v2ApiShimProvider,
      Provider<CardReaderOracle> cardReaderOracleProvider) {
    return new CardreadersInitializer_Factory(
        cardreadersProvider,
        cardreaderPaymentsProvider,
        currencyCodeProvider,
        accountStatusSettingsProvider,
        featuresProvider,
        v2ApiShimProvider,
        cardReaderOracleProvider);
  }

  /**
   * Takes already-resolved values and passes them straight to the constructor, with no provider in
   * between.
   */
  public static CardreadersInitializer newInstance(
      Cardreaders cardreaders,
      CardreaderPayments cardreaderPayments,
      CurrencyCode currencyCode,
      AccountStatusSettings accountStatusSettings,
      Features features,
      V2ApiShim v2ApiShim,
      CardReaderOracle cardReaderOracle) {
    return new CardreadersInitializer(
        cardreaders,
        cardreaderPayments,
        currencyCode,
        accountStatusSettings,
        features,
        v2ApiShim,
        cardReaderOracle);
  }
}
