/*
 * Creates SignatureLayoutRunner.Factory instances for Dagger from four providers: a Picasso image
 * cache, an AgreementBuilder, a MoneyLocaleHelper and a CurrencyCode. The constructor and create
 * store the providers. get resolves them and passes them to newInstance, which holds the only
 * constructor call.
 */
package com.squareup.ui.buyer.signature;

import com.squareup.money.MoneyLocaleHelper;
import com.squareup.protos.common.CurrencyCode;

import dagger.internal.Factory;

import javax.inject.Provider;

import shadow.com.squareup.picasso.Cache;

/**
 * The generic type is the nested runner factory, not SignatureLayoutRunner itself. That is why the
 * class name repeats Factory.
 */
public final class SignatureLayoutRunner_Factory_Factory implements Factory<SignatureLayoutRunner.Factory> {
  private final Provider<Cache> picassoCacheProvider;

  private final Provider<AgreementBuilder> agreementBuilderProvider;

  private final Provider<MoneyLocaleHelper> moneyLocaleHelperProvider;

  private final Provider<CurrencyCode> currencyCodeProvider;

  public SignatureLayoutRunner_Factory_Factory(
      Provider<Cache> picassoCacheProvider,
      Provider<AgreementBuilder> agreementBuilderProvider,
      Provider<MoneyLocaleHelper> moneyLocaleHelperProvider,
      Provider<CurrencyCode> currencyCodeProvider) {
    this.picassoCacheProvider = picassoCacheProvider;
    this.agreementBuilderProvider = agreementBuilderProvider;
    this.moneyLocaleHelperProvider = moneyLocaleHelperProvider;
    this.currencyCodeProvider = currencyCodeProvider;
  }

  @Override
  public SignatureLayoutRunner.Factory get() {
    return newInstance(
        picassoCacheProvider.get(),
        agreementBuilderProvider.get(),
        moneyLocaleHelperProvider.get(),
        currencyCodeProvider.get());
  }

  public static SignatureLayoutRunner_Factory_Factory create(
      Provider<Cache> picassoCacheProvider,
      Provider<AgreementBuilder> agreementBuilderProvider,
      Provider<MoneyLocaleHelper> moneyLocaleHelperProvider,
      Provider<CurrencyCode> currencyCodeProvider) {
    return new SignatureLayoutRunner_Factory_Factory(
        picassoCacheProvider,
        agreementBuilderProvider,
        moneyLocaleHelperProvider,
        currencyCodeProvider);
  }

  /**
   * Takes resolved values in the constructor's order. Cache is the Picasso cache type from the
   * shadowed package imported above.
   */
  public static SignatureLayoutRunner.Factory newInstance(
      Cache picassoCache,
      AgreementBuilder agreementBuilder,
      MoneyLocaleHelper moneyLocaleHelper,
      CurrencyCode currencyCode) {
    return new SignatureLayoutRunner.Factory(
        picassoCache,
        agreementBuilder,
        moneyLocaleHelper,
        currencyCode);
  }
}
