/*
 * Produces the medium-timeout Felica client by fetching the base OkHttpClient from its provider
 * and passing it to HttpModule, which sets a 20-second call timeout.
 */
package com.squareup.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.okhttp3.OkHttpClient;

public final class HttpModule_ProvideFelicaMediumTimeoutServiceOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpModule_ProvideFelicaMediumTimeoutServiceOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    // The provider is read on each call, so each get() yields a newly built client.
    return provideFelicaMediumTimeoutServiceOkHttpClient(okHttpClientProvider.get());
  }

  public static HttpModule_ProvideFelicaMediumTimeoutServiceOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpModule_ProvideFelicaMediumTimeoutServiceOkHttpClientFactory(okHttpClientProvider);
  }

  public static OkHttpClient provideFelicaMediumTimeoutServiceOkHttpClient(
      OkHttpClient okHttpClient) {
    // checkNotNull turns a null module result into an exception carrying this message.
    return Preconditions.checkNotNull(HttpModule.provideFelicaMediumTimeoutServiceOkHttpClient(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
