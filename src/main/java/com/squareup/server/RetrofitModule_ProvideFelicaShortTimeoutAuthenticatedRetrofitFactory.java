/*
 * Supplies a Retrofit to Dagger from seven injected dependencies, resolved through their providers
 * and passed to RetrofitModule.INSTANCE.provideFelicaShortTimeoutAuthenticatedRetrofit. The
 * constructor and create store the providers without calling them. Each get resolves all seven
 * again and calls the module again, with no caching here. The static provide method can also be
 * called directly with concrete values, and it applies the same null check to the module's result.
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

public final class RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedRetrofitFactory
    implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * Has the same type as schedulerProvider, so the compiler cannot detect the two being exchanged.
   * This one always feeds the fourth argument and schedulerProvider the third.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedRetrofitFactory(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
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
    // Arguments evaluate left to right, server first and session-expired handler last. An
    // exception from any provider aborts the call before the remaining providers run.
    return provideFelicaShortTimeoutAuthenticatedRetrofit(
        serverProvider.get(),
        clientProvider.get(),
        schedulerProvider.get(),
        mainSchedulerProvider.get(),
        mainDispatcherProvider.get(),
        gsonProvider.get(),
        sessionExpiredHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor, accepting the same providers in the same order.
   */
  public static RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideFelicaShortTimeoutAuthenticatedRetrofitFactory(serverProvider, clientProvider, schedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  public static Retrofit provideFelicaShortTimeoutAuthenticatedRetrofit(Server server,
      OkHttpClient client, Scheduler scheduler, Scheduler mainScheduler,
      CoroutineDispatcher mainDispatcher, Gson gson, SessionExpiredHandler sessionExpiredHandler) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    // Otherwise it returns the Retrofit unchanged.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideFelicaShortTimeoutAuthenticatedRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
