/*
 * Dagger factory for the Connect Retrofit, built by
 * RetrofitModule.INSTANCE.provideConnectRetrofit. The constructor and create store seven providers
 * without calling them. get() resolves each provider on every call and forwards the values, in
 * parameter order, to the static provide method. That method wraps the module call in a null
 * check. No result is cached in this class.
 */
package com.squareup.server;

import com.squareup.http.Server;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import shadow.com.google.gson.Gson;
import shadow.okhttp3.OkHttpClient;
import shadow.retrofit2.Retrofit;

public final class RetrofitModule_ProvideConnectRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  /**
   * Shares its type with mainSchedulerProvider; only position separates the RPC scheduler from the
   * main one.
   */
  private final Provider<Scheduler> rpcSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideConnectRetrofitFactory(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> rpcSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    // Stores references only; the providers are first called in get().
    this.serverProvider = serverProvider;
    this.clientProvider = clientProvider;
    this.rpcSchedulerProvider = rpcSchedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
    this.gsonProvider = gsonProvider;
    this.sessionExpiredHandlerProvider = sessionExpiredHandlerProvider;
  }

  @Override
  public Retrofit get() {
    // The order must match provideConnectRetrofit's parameters; rpcScheduler comes before
    // mainScheduler, and swapping them would still compile.
    return provideConnectRetrofit(serverProvider.get(), clientProvider.get(), rpcSchedulerProvider.get(), mainSchedulerProvider.get(), mainDispatcherProvider.get(), gsonProvider.get(), sessionExpiredHandlerProvider.get());
  }

  /**
   * Static shortcut that builds the factory exactly as the constructor does.
   */
  public static RetrofitModule_ProvideConnectRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> rpcSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideConnectRetrofitFactory(serverProvider, clientProvider, rpcSchedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can build the Connect Retrofit without
   * providers.
   */
  public static Retrofit provideConnectRetrofit(
      Server server, OkHttpClient client, Scheduler rpcScheduler, Scheduler mainScheduler,
      CoroutineDispatcher mainDispatcher, Gson gson,
      SessionExpiredHandler sessionExpiredHandler) {
    // Turns a null from the module into a NullPointerException with this message rather than
    // returning null.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideConnectRetrofit(server, client, rpcScheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
