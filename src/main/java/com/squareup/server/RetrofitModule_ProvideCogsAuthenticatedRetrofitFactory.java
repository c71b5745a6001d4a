/*
 * Dagger factory for the Cogs authenticated Retrofit, which it gets from
 * RetrofitModule.INSTANCE.provideCogsAuthenticatedRetrofit. Construction and create only keep the
 * seven providers. Each get() call resolves them all in field order and passes the values to the
 * static provide method, which rejects a null result. This class keeps no instance, so the module
 * decides whether repeated calls share one.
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

public final class RetrofitModule_ProvideCogsAuthenticatedRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  /**
   * Both Scheduler providers have the same type and differ only by position, so keeping their
   * order matters when they are passed on.
   */
  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideCogsAuthenticatedRetrofitFactory(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    // Keeps the providers unresolved; no dependency is built at construction time.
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
    // Values are passed in the module method's parameter order; a mix-up of the two Scheduler
    // values would not be caught by the compiler.
    return provideCogsAuthenticatedRetrofit(serverProvider.get(), clientProvider.get(), schedulerProvider.get(), mainSchedulerProvider.get(), mainDispatcherProvider.get(), gsonProvider.get(), sessionExpiredHandlerProvider.get());
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static RetrofitModule_ProvideCogsAuthenticatedRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideCogsAuthenticatedRetrofitFactory(serverProvider, clientProvider, schedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  /**
   * Lets callers that hold the seven values build the Retrofit directly, without providers.
   */
  public static Retrofit provideCogsAuthenticatedRetrofit(
      Server server, OkHttpClient client, Scheduler scheduler, Scheduler mainScheduler,
      CoroutineDispatcher mainDispatcher, Gson gson,
      SessionExpiredHandler sessionExpiredHandler) {
    // A null return from the module becomes a NullPointerException with this message, never a null
    // Retrofit.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideCogsAuthenticatedRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
