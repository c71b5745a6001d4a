/*
 * Supplies a ServiceCreator by resolving a Retrofit from its provider and handing it to
 * RetrofitModule.INSTANCE.provideFelicaMediumTimeoutAuthenticatedServiceCreator. The static method
 * rejects a null result with a NullPointerException that carries the given message.
 */
package com.squareup.server;

import com.squareup.api.ServiceCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.retrofit2.Retrofit;

public final class RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedServiceCreatorFactory implements Factory<ServiceCreator> {
  private final Provider<Retrofit> retrofitProvider;

  public RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedServiceCreatorFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * The Retrofit provider is asked again on every call, and this class keeps no result. Any reuse
   * of a single Retrofit depends on how that provider is bound.
   */
  @Override public ServiceCreator get() {
    return provideFelicaMediumTimeoutAuthenticatedServiceCreator(retrofitProvider.get());
  }

  public static RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedServiceCreatorFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedServiceCreatorFactory(retrofitProvider);
  }

  public static ServiceCreator provideFelicaMediumTimeoutAuthenticatedServiceCreator(
      Retrofit retrofit) {
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideFelicaMediumTimeoutAuthenticatedServiceCreator(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
