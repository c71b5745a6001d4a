/*
 * Produces the short-timeout Felica client by fetching the base OkHttpClient from its provider and
 * passing it to HttpModule, which sets a 5-second call timeout.
 */
package com.squareup.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.okhttp3.OkHttpClient;

public final class HttpModule_ProvideFelicaShortTimeoutServiceOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpModule_ProvideFelicaShortTimeoutServiceOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    // No caching happens here; each get() reads the provider and builds another client.
    return provideFelicaShortTimeoutServiceOkHttpClient(okHttpClientProvider.get());
  }

  public static HttpModule_ProvideFelicaShortTimeoutServiceOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpModule_ProvideFelicaShortTimeoutServiceOkHttpClientFactory(okHttpClientProvider);
  }

  public static OkHttpClient provideFelicaShortTimeoutServiceOkHttpClient(
      OkHttpClient okHttpClient) {
    // A null return from the module method raises an exception with this message.
    return Preconditions.checkNotNull(HttpModule.provideFelicaShortTimeoutServiceOkHttpClient(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
