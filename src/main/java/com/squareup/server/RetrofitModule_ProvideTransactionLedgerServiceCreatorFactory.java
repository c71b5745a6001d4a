/*
 * Supplies a ServiceCreator by resolving a Retrofit and passing it to
 * RetrofitModule.INSTANCE.provideTransactionLedgerServiceCreator. The result is rejected with a
 * NullPointerException carrying the given message if it is null.
 */
package com.squareup.server;

import com.squareup.api.ServiceCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.retrofit2.Retrofit;

public final class RetrofitModule_ProvideTransactionLedgerServiceCreatorFactory implements Factory<ServiceCreator> {
  private final Provider<Retrofit> retrofitProvider;

  public RetrofitModule_ProvideTransactionLedgerServiceCreatorFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Resolves the Retrofit provider again on each call and stores no result, so reuse depends on
   * how that provider is bound.
   */
  @Override
  public ServiceCreator get() {
    return provideTransactionLedgerServiceCreator(retrofitProvider.get());
  }

  public static RetrofitModule_ProvideTransactionLedgerServiceCreatorFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_ProvideTransactionLedgerServiceCreatorFactory(retrofitProvider);
  }

  public static ServiceCreator provideTransactionLedgerServiceCreator(Retrofit retrofit) {
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideTransactionLedgerServiceCreator(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
