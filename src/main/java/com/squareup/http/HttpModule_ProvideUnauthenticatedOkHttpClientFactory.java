/*
 * Produces the plain unauthenticated client by taking a builder from its provider and letting
 * HttpModule build it with no added interceptor.
 */
package com.squareup.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.okhttp3.OkHttpClient;

public final class HttpModule_ProvideUnauthenticatedOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient.Builder> builderProvider;

  public HttpModule_ProvideUnauthenticatedOkHttpClientFactory(
      Provider<OkHttpClient.Builder> builderProvider) {
    this.builderProvider = builderProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call reads the builder provider and builds a fresh client; nothing is stored.
    return provideUnauthenticatedOkHttpClient(builderProvider.get());
  }

  public static HttpModule_ProvideUnauthenticatedOkHttpClientFactory create(
      Provider<OkHttpClient.Builder> builderProvider) {
    return new HttpModule_ProvideUnauthenticatedOkHttpClientFactory(builderProvider);
  }

  public static OkHttpClient provideUnauthenticatedOkHttpClient(OkHttpClient.Builder builder) {
    // Throws with this message when the module method returns null.
    return Preconditions.checkNotNull(HttpModule.provideUnauthenticatedOkHttpClient(builder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
