/*
 * Supplies a ServiceCreator by taking a Retrofit from its provider and passing it to
 * RetrofitModule.INSTANCE.provideFelicaLongTimeoutAuthenticatedServiceCreator. The static method
 * wraps that call in a null check that throws a NullPointerException with the given message.
 */
package com.squareup.server;

import com.squareup.api.ServiceCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.retrofit2.Retrofit;

public final class RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedServiceCreatorFactory implements Factory<ServiceCreator> {
  private final Provider<Retrofit> retrofitProvider;

  public RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedServiceCreatorFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * The Retrofit provider is resolved on every call and nothing is cached here, so whether
   * instances are shared depends on how that provider is bound.
   */
  @Override public ServiceCreator get() {
    return provideFelicaLongTimeoutAuthenticatedServiceCreator(retrofitProvider.get());
  }

  public static RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedServiceCreatorFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedServiceCreatorFactory(retrofitProvider);
  }

  public static ServiceCreator provideFelicaLongTimeoutAuthenticatedServiceCreator(
      Retrofit retrofit) {
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideFelicaLongTimeoutAuthenticatedServiceCreator(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
