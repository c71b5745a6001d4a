/*
 * Supplies a Retrofit to Dagger by resolving seven dependencies from their providers and passing
 * them to RetrofitModule.INSTANCE.provideFelicaLongTimeoutAuthenticatedRetrofit. The constructor
 * and create only store the providers, and nothing is resolved until get runs. Each get call
 * resolves every provider again and calls the module method again, with no cache in this class.
 * The static provide method checks the module's result for null before returning it.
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

public final class RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedRetrofitFactory
    implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * Both Scheduler providers have the same type, so the compiler cannot catch them being swapped.
   * schedulerProvider feeds the third argument and mainSchedulerProvider feeds the fourth.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedRetrofitFactory(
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
    // Java evaluates arguments left to right, so the server provider is resolved first and the
    // session-expired handler last. A provider that throws stops the call before the later ones
    // run.
    return provideFelicaLongTimeoutAuthenticatedRetrofit(
        serverProvider.get(),
        clientProvider.get(),
        schedulerProvider.get(),
        mainSchedulerProvider.get(),
        mainDispatcherProvider.get(),
        gsonProvider.get(),
        sessionExpiredHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same seven providers in the same order.
   */
  public static RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideFelicaLongTimeoutAuthenticatedRetrofitFactory(serverProvider, clientProvider, schedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  public static Retrofit provideFelicaLongTimeoutAuthenticatedRetrofit(Server server,
      OkHttpClient client, Scheduler scheduler, Scheduler mainScheduler,
      CoroutineDispatcher mainDispatcher, Gson gson, SessionExpiredHandler sessionExpiredHandler) {
    // Dagger's checkNotNull throws a NullPointerException with this message if the module returns
    // null, so get never hands out a null Retrofit.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideFelicaLongTimeoutAuthenticatedRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
