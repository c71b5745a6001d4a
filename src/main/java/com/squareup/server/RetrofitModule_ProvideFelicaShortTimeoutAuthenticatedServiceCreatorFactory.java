/*
 * Supplies a ServiceCreator by resolving a Retrofit and passing it to
 * RetrofitModule.INSTANCE.provideFelicaShortTimeoutAuthenticatedServiceCreator. The static method
 * throws a NullPointerException with the given message if that call yields null.
 */
package com.squareup.server;

import com.squareup.api.ServiceCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.retrofit2.Retrofit;

public final class RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedServiceCreatorFactory implements Factory<ServiceCreator> {
  private final Provider<Retrofit> retrofitProvider;

  public RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedServiceCreatorFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Resolves the Retrofit provider on every call and keeps nothing between calls. Sharing one
   * instance therefore depends only on how the provider is bound.
   */
  @Override public ServiceCreator get() {
    return provideFelicaShortTimeoutAuthenticatedServiceCreator(retrofitProvider.get());
  }

  public static RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedServiceCreatorFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedServiceCreatorFactory(retrofitProvider);
  }

  public static ServiceCreator provideFelicaShortTimeoutAuthenticatedServiceCreator(
      Retrofit retrofit) {
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideFelicaShortTimeoutAuthenticatedServiceCreator(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
