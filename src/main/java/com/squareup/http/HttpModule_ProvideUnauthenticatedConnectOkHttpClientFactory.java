/*
 * Produces the unauthenticated Connect client by pulling a builder and a
 * ConnectVersionHeaderInterceptor from two providers and passing them to HttpModule, which adds
 * the interceptor and builds the client. No auth interceptor is involved in this path.
 */
package com.squareup.http;

import com.squareup.http.interceptor.ConnectVersionHeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.okhttp3.OkHttpClient;

public final class HttpModule_ProvideUnauthenticatedConnectOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient.Builder> builderProvider;

  /**
   * Held as a provider rather than an instance so the interceptor is obtained only when get()
   * runs.
   */
  private final Provider<ConnectVersionHeaderInterceptor> connectVersionHeaderInterceptorProvider;

  public HttpModule_ProvideUnauthenticatedConnectOkHttpClientFactory(
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<ConnectVersionHeaderInterceptor> connectVersionHeaderInterceptorProvider) {
    this.builderProvider = builderProvider;
    this.connectVersionHeaderInterceptorProvider = connectVersionHeaderInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are read in argument order on every call, and a new client is built each
    // time.
    return provideUnauthenticatedConnectOkHttpClient(builderProvider.get(), connectVersionHeaderInterceptorProvider.get());
  }

  public static HttpModule_ProvideUnauthenticatedConnectOkHttpClientFactory create(
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<ConnectVersionHeaderInterceptor> connectVersionHeaderInterceptorProvider) {
    return new HttpModule_ProvideUnauthenticatedConnectOkHttpClientFactory(builderProvider, connectVersionHeaderInterceptorProvider);
  }

  public static OkHttpClient provideUnauthenticatedConnectOkHttpClient(OkHttpClient.Builder builder,
      ConnectVersionHeaderInterceptor connectVersionHeaderInterceptor) {
    // If the module returns null, checkNotNull throws with this message rather than passing null
    // on.
    return Preconditions.checkNotNull(HttpModule.provideUnauthenticatedConnectOkHttpClient(builder, connectVersionHeaderInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
