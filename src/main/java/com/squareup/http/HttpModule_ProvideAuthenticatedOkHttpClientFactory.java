/*
 * Produces the authenticated OkHttpClient by pulling a builder and an AuthHttpInterceptor from its
 * providers and passing both to HttpModule. The providers are read only inside get(), not when the
 * factory is constructed.
 */
package com.squareup.http;

import com.squareup.http.interceptor.AuthHttpInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.okhttp3.OkHttpClient;

public final class HttpModule_ProvideAuthenticatedOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient.Builder> builderProvider;

  private final Provider<AuthHttpInterceptor> authInterceptorProvider;

  public HttpModule_ProvideAuthenticatedOkHttpClientFactory(
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<AuthHttpInterceptor> authInterceptorProvider) {
    this.builderProvider = builderProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // get() keeps no cached value; each call fetches fresh inputs and builds a new client.
    return provideAuthenticatedOkHttpClient(builderProvider.get(), authInterceptorProvider.get());
  }

  public static HttpModule_ProvideAuthenticatedOkHttpClientFactory create(
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<AuthHttpInterceptor> authInterceptorProvider) {
    return new HttpModule_ProvideAuthenticatedOkHttpClientFactory(builderProvider, authInterceptorProvider);
  }

  public static OkHttpClient provideAuthenticatedOkHttpClient(OkHttpClient.Builder builder,
      AuthHttpInterceptor authHttpInterceptor) {
    // A null result from the module method makes checkNotNull throw with this message instead of
    // returning null.
    return Preconditions.checkNotNull(HttpModule.provideAuthenticatedOkHttpClient(builder, authHttpInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
