/*
 * Produces the long-timeout Felica client by fetching the base OkHttpClient from its provider and
 * passing it to HttpModule, which adds a 60-second call timeout.
 */
package com.squareup.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.okhttp3.OkHttpClient;

public final class HttpModule_ProvideFelicaLongTimeoutServiceOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpModule_ProvideFelicaLongTimeoutServiceOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    // Every call reads the provider again and builds a new client; nothing is cached here.
    return provideFelicaLongTimeoutServiceOkHttpClient(okHttpClientProvider.get());
  }

  public static HttpModule_ProvideFelicaLongTimeoutServiceOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpModule_ProvideFelicaLongTimeoutServiceOkHttpClientFactory(okHttpClientProvider);
  }

  public static OkHttpClient provideFelicaLongTimeoutServiceOkHttpClient(OkHttpClient okHttpClient) {
    // Throws with the given message if the module returns null.
    return Preconditions.checkNotNull(HttpModule.provideFelicaLongTimeoutServiceOkHttpClient(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
