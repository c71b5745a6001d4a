/*
 * Supplies a Retrofit to Dagger by resolving the server, OkHttp client, RPC and main schedulers,
 * main coroutine dispatcher, Gson and session-expired handler from providers. It passes them to
 * RetrofitModule.INSTANCE.provideUnauthenticatedConnectRetrofit. The providers are only stored at
 * construction or through create. Each get resolves all of them and calls the module again,
 * without caching. The static provide method null-checks the module's result before returning it.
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

public final class RetrofitModule_ProvideUnauthenticatedConnectRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Scheduler> rpcSchedulerProvider;

  /**
   * rpcSchedulerProvider and this provider are both Scheduler providers, so the compiler cannot
   * catch them being swapped. rpcScheduler goes in the third argument and this one in the fourth.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideUnauthenticatedConnectRetrofitFactory(Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider, Provider<Scheduler> rpcSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider, Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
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
    // Arguments are resolved left to right, from server to session-expired handler. An exception
    // from an early provider prevents the rest from being called.
    return provideUnauthenticatedConnectRetrofit(
        serverProvider.get(),
        clientProvider.get(),
        rpcSchedulerProvider.get(),
        mainSchedulerProvider.get(),
        mainDispatcherProvider.get(),
        gsonProvider.get(),
        sessionExpiredHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static RetrofitModule_ProvideUnauthenticatedConnectRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> rpcSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideUnauthenticatedConnectRetrofitFactory(serverProvider, clientProvider, rpcSchedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  public static Retrofit provideUnauthenticatedConnectRetrofit(Server server, OkHttpClient client,
      Scheduler rpcScheduler, Scheduler mainScheduler, CoroutineDispatcher mainDispatcher,
      Gson gson, SessionExpiredHandler sessionExpiredHandler) {
    // checkNotNull throws a NullPointerException carrying this message if the module returns null,
    // and otherwise passes the Retrofit through.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideUnauthenticatedConnectRetrofit(server, client, rpcScheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
