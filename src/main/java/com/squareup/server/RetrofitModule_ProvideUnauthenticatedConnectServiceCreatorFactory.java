/*
 * Supplies a ServiceCreator by resolving a Retrofit from its provider and passing it to
 * RetrofitModule.INSTANCE.provideUnauthenticatedConnectServiceCreator. The static method throws a
 * NullPointerException with the given message if the module returns null.
 */
package com.squareup.server;

import com.squareup.api.ServiceCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.retrofit2.Retrofit;

public final class RetrofitModule_ProvideUnauthenticatedConnectServiceCreatorFactory implements Factory<ServiceCreator> {
  private final Provider<Retrofit> retrofitProvider;

  public RetrofitModule_ProvideUnauthenticatedConnectServiceCreatorFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Asks the Retrofit provider again on every call and keeps no copy, so sharing depends on that
   * provider's binding.
   */
  @Override public ServiceCreator get() {
    return provideUnauthenticatedConnectServiceCreator(retrofitProvider.get());
  }

  public static RetrofitModule_ProvideUnauthenticatedConnectServiceCreatorFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_ProvideUnauthenticatedConnectServiceCreatorFactory(retrofitProvider);
  }

  public static ServiceCreator provideUnauthenticatedConnectServiceCreator(Retrofit retrofit) {
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideUnauthenticatedConnectServiceCreator(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
