/*
 * Builds a Retrofit for Dagger by resolving the server, OkHttp client, two schedulers, main
 * coroutine dispatcher, Gson and session-expired handler from their providers. It forwards them to
 * RetrofitModule.INSTANCE.provideFelicaMediumTimeoutAuthenticatedRetrofit. Providers are only
 * stored at construction or through create, and get resolves all of them again on each call. The
 * module's result is returned only after a null check, so a null from the module surfaces as an
 * exception.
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

public final class RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedRetrofitFactory
    implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * This provider has the same type as schedulerProvider, so mixing the two up compiles without
   * error. The one stored here is passed as the module method's fourth argument.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedRetrofitFactory(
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
    // The providers are resolved left to right in parameter order. If an earlier provider throws,
    // the later ones are never called and no Retrofit is built.
    return provideFelicaMediumTimeoutAuthenticatedRetrofit(
        serverProvider.get(),
        clientProvider.get(),
        schedulerProvider.get(),
        mainSchedulerProvider.get(),
        mainDispatcherProvider.get(),
        gsonProvider.get(),
        sessionExpiredHandlerProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same providers in the same order.
   */
  public static RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideFelicaMediumTimeoutAuthenticatedRetrofitFactory(serverProvider, clientProvider, schedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  public static Retrofit provideFelicaMediumTimeoutAuthenticatedRetrofit(Server server,
      OkHttpClient client, Scheduler scheduler, Scheduler mainScheduler,
      CoroutineDispatcher mainDispatcher, Gson gson, SessionExpiredHandler sessionExpiredHandler) {
    // checkNotNull returns the module's value unchanged when it is non-null. Otherwise it throws a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideFelicaMediumTimeoutAuthenticatedRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
