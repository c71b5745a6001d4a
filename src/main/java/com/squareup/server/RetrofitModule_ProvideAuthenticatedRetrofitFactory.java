/*
 * Dagger factory that supplies the authenticated Retrofit by handing off to
 * RetrofitModule.INSTANCE.provideAuthenticatedRetrofit. The constructor and create only store
 * seven providers. get() resolves each one in declaration order and passes the values to the
 * static provide method, which wraps the module call in a null check. Nothing is cached here, so
 * each get() call asks the module again.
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

public final class RetrofitModule_ProvideAuthenticatedRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Server> serverProvider;

  private final Provider<OkHttpClient> clientProvider;

  /**
   * This and mainSchedulerProvider have the same type and differ only by position, so swapping
   * them would still compile.
   */
  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionExpiredHandler> sessionExpiredHandlerProvider;

  public RetrofitModule_ProvideAuthenticatedRetrofitFactory(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    // Only stores the providers; none is resolved until get().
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
    // The argument order must match the module method's parameters, above all the two Scheduler
    // arguments, which the compiler cannot tell apart.
    return provideAuthenticatedRetrofit(serverProvider.get(), clientProvider.get(), schedulerProvider.get(), mainSchedulerProvider.get(), mainDispatcherProvider.get(), gsonProvider.get(), sessionExpiredHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same seven providers.
   */
  public static RetrofitModule_ProvideAuthenticatedRetrofitFactory create(
      Provider<Server> serverProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<Gson> gsonProvider,
      Provider<SessionExpiredHandler> sessionExpiredHandlerProvider) {
    return new RetrofitModule_ProvideAuthenticatedRetrofitFactory(serverProvider, clientProvider, schedulerProvider, mainSchedulerProvider, mainDispatcherProvider, gsonProvider, sessionExpiredHandlerProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can get the Retrofit without providers.
   */
  public static Retrofit provideAuthenticatedRetrofit(
      Server server, OkHttpClient client, Scheduler scheduler, Scheduler mainScheduler,
      CoroutineDispatcher mainDispatcher, Gson gson,
      SessionExpiredHandler sessionExpiredHandler) {
    // If the module returns null, this throws a NullPointerException with this message instead of
    // letting a null binding through.
    return Preconditions.checkNotNull(RetrofitModule.INSTANCE.provideAuthenticatedRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
