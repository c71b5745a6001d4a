/*
 * Builds a Retrofit for Dagger by resolving seven dependencies from stored providers and passing
 * them to RetrofitModule.INSTANCE.provideTransactionLedgerRetrofit. Construction, directly or
 * through create, only keeps the providers. Every get resolves them all again and calls the module
 * again, and this class caches nothing. The module's return value passes through a null check
 * before it reaches the caller.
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

public final class RetrofitModule_ProvideTransactionLedgerRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * Shares its type with schedulerProvider, so swapping the two would still compile. This provider
   * supplies the fourth argument and schedulerProvider the third.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideTransactionLedgerRetrofitFactory(Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider, Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider, Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    this.serverProvider = serverProvider;
    this.clientProvider = clientProvider;
    this.schedulerProvider = schedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
    this.gsonProvider = gsonProvider;
    this.sessionExpiredHandlerProvider = sessionExpiredHandlerProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are resolved in argument order from left to right. If one throws, the later
    // providers are not called and no Retrofit is created.
    return provideTransactionLedgerRetrofit(
        serverProvider.get(),
        clientProvider.get(),
        schedulerProvider.get(),
        mainSchedulerProvider.get(),
        mainDispatcherProvider.get(),
        gsonProvider.get(),
        sessionExpiredHandlerProvider.get());
  }

  /**
   * Static counterpart of the constructor with the same seven providers in the same order.
   */
  public static RetrofitModule_ProvideTransactionLedgerRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideTransactionLedgerRetrofitFactory(serverProvider, clientProvider, schedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  public static Retrofit provideTransactionLedgerRetrofit(Server server, OkHttpClient client,
      Scheduler scheduler, Scheduler mainScheduler, CoroutineDispatcher mainDispatcher, Gson gson,
      SessionExpiredHandler sessionExpiredHandler) {
    // Throws a NullPointerException with this message if the module yields null. A non-null
    // Retrofit is returned as is.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideTransactionLedgerRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
