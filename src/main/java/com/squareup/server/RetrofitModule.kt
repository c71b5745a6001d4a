/*
 * Builds the app-scoped Retrofit instances and the ServiceCreator wrappers that hand out service
 * interfaces. Each Retrofit provider is told apart by a qualifier annotation. The providers mostly
 * differ only in which OkHttpClient they request, so behaviour that varies between them lives in
 * the injected client. Seven of the nine are built by createRetrofit. The two Connect ones target
 * the @Connect server and use a shorter converter chain. Each ServiceCreator provider takes the
 * Retrofit carrying its own qualifier, so the qualifier a consumer picks decides the client, base
 * URL and converter chain together.
 */
package com.squareup.server

import com.squareup.api.Connect
import com.squareup.api.RetrofitAuthenticated
import com.squareup.api.RetrofitCogs
import com.squareup.api.RetrofitConnect
import com.squareup.api.RetrofitConnectUnauthenticated
import com.squareup.api.RetrofitUnauthenticated
import com.squareup.api.ServiceCreator
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.gson.WireGson
import com.squareup.http.Cogs
import com.squareup.http.FelicaLongTimeoutAuthenticated
import com.squareup.http.FelicaMediumTimeoutAuthenticated
import com.squareup.http.FelicaShortTimeoutAuthenticated
import com.squareup.http.Server
import com.squareup.http.TransactionLedger
import com.squareup.http.UnauthenticatedClient
import com.squareup.http.UnauthenticatedConnectClient
import com.squareup.receiving.retrofit.OptionalConverterFactory
import com.squareup.receiving.retrofit.StandardResponseCallAdapterFactory
import com.squareup.receiving.retrofit.StandardResponseConverterFactory
import com.squareup.receiving.retrofit.WireGsonConverterFactory
import com.squareup.thread.Main
import com.squareup.thread.Rpc

import dagger.Module
import dagger.Provides

import io.reactivex.Scheduler

import kotlinx.coroutines.CoroutineDispatcher

import shadow.com.google.gson.Gson
import shadow.okhttp3.OkHttpClient
import shadow.retrofit2.Retrofit
import shadow.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import shadow.retrofit2.converter.gson.GsonConverterFactory
import shadow.retrofit2.converter.wire.WireConverterFactory

/**
 * Prepares Retrofit services in accordance with our server conventions and provides simple access
 * to Retrofit service interfaces.
 */
@Module
object RetrofitModule {
  /**
   * Takes the unqualified OkHttpClient and Server. provideConnectRetrofit also takes this
   * unqualified client, so the two share it but call different base URLs.
   */
  @RetrofitAuthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideAuthenticatedRetrofit(
    server: Server,
    client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ): Retrofit =
    createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  /**
   * The three Felica providers differ only in the qualifier on the client they request. The
   * qualifier on the provider itself must match the one consumers put on their Retrofit or
   * ServiceCreator, or Dagger binds a different instance.
   */
  @FelicaShortTimeoutAuthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideFelicaShortTimeoutAuthenticatedRetrofit(
    server: Server,
    @FelicaShortTimeoutAuthenticated client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ) = createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  @FelicaMediumTimeoutAuthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideFelicaMediumTimeoutAuthenticatedRetrofit(
    server: Server,
    @FelicaMediumTimeoutAuthenticated client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ) = createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  @FelicaLongTimeoutAuthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideFelicaLongTimeoutAuthenticatedRetrofit(
    server: Server,
    @FelicaLongTimeoutAuthenticated client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ) = createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  /**
   * Cogs and TransactionLedger follow the same pattern, each pulling the client that carries the
   * same qualifier as the provider.
   */
  @RetrofitCogs
  @Provides @SingleIn(AppScope::class)
  fun provideCogsAuthenticatedRetrofit(
    server: Server,
    @Cogs client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ) = createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  @TransactionLedger
  @Provides @SingleIn(AppScope::class)
  fun provideTransactionLedgerRetrofit(
    server: Server,
    @TransactionLedger client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ) = createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  /**
   * Uses the unauthenticated client but still hands sessionExpiredHandler to createRetrofit, since
   * that builder installs the same call adapter for every instance it makes.
   */
  @RetrofitUnauthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideUnauthenticatedRetrofit(
    server: Server,
    @UnauthenticatedClient client: OkHttpClient,
    @Rpc scheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ): Retrofit =
    createRetrofit(server, client, scheduler, mainScheduler, mainDispatcher, gson, sessionExpiredHandler)

  @RetrofitConnect
  @Provides @SingleIn(AppScope::class)
  fun provideConnectRetrofit(
    @Connect server: Server,
    client: OkHttpClient,
    @Rpc rpcScheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ): Retrofit =
    Retrofit.Builder()
        .baseUrl(server.url)
        .client(client)
        .addConverterFactory(StandardResponseConverterFactory())
        .addConverterFactory(OptionalConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(
            StandardResponseCallAdapterFactory(mainScheduler, mainDispatcher, sessionExpiredHandler)
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(rpcScheduler))
        .build()

  /**
   * Mirrors provideConnectRetrofit except for the client qualifier. A converter or adapter change
   * made in one of these two builders is not picked up by the other or by createRetrofit.
   */
  @RetrofitConnectUnauthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideUnauthenticatedConnectRetrofit(
    @Connect server: Server,
    @UnauthenticatedConnectClient client: OkHttpClient,
    @Rpc rpcScheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ): Retrofit = Retrofit.Builder()
    .baseUrl(server.url)
    .client(client)
    .addConverterFactory(StandardResponseConverterFactory())
    .addConverterFactory(OptionalConverterFactory())
    .addConverterFactory(GsonConverterFactory.create(gson))
    .addCallAdapterFactory(
        StandardResponseCallAdapterFactory(mainScheduler, mainDispatcher, sessionExpiredHandler)
    )
    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(rpcScheduler))
    .build()

  /**
   * Retrofit asks converter factories in the order they were added and uses the first one that
   * returns a converter, so this order decides which format a type gets. The standard-response and
   * Optional factories are tried first, and WireGson before Wire. BlindProtoConverterFactory
   * claims only its byte-array case and otherwise returns null. Gson comes last because it takes
   * any type, so a type no earlier factory claims falls through to Gson. Call adapters follow the
   * same first-match rule: StandardResponseCallAdapterFactory is tried before the RxJava2 factory,
   * whose calls subscribe on rpcScheduler.
   */
  private fun createRetrofit(
    server: Server,
    client: OkHttpClient,
    @Rpc rpcScheduler: Scheduler,
    @Main mainScheduler: Scheduler,
    @Main mainDispatcher: CoroutineDispatcher,
    @WireGson gson: Gson,
    sessionExpiredHandler: SessionExpiredHandler
  ): Retrofit = Retrofit.Builder()
    .baseUrl(server.url)
    .client(client)
    .addConverterFactory(StandardResponseConverterFactory())
    .addConverterFactory(OptionalConverterFactory())
    .addConverterFactory(WireGsonConverterFactory(gson))
    .addConverterFactory(WireConverterFactory.create())
    .addConverterFactory(BlindProtoConverterFactory())
    .addConverterFactory(GsonConverterFactory.create(gson))
    .addCallAdapterFactory(
        StandardResponseCallAdapterFactory(mainScheduler, mainDispatcher, sessionExpiredHandler)
    )
    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(rpcScheduler))
    .build()

  /**
   * Each ServiceCreator provider wraps the Retrofit bearing the same qualifier. Injecting
   * ServiceCreator with that qualifier yields interfaces bound to that client and base URL.
   */
  @RetrofitAuthenticated
  @SingleIn(AppScope::class)
  @Provides
  fun provideAuthenticatedServiceCreator(@RetrofitAuthenticated retrofit: Retrofit): ServiceCreator =
      createRetrofitServiceCreator(retrofit)

  /**
   * The return type is inferred from createRetrofitServiceCreator as ServiceCreator, as with the
   * other expression-bodied providers that omit it.
   */
  @FelicaShortTimeoutAuthenticated
  @SingleIn(AppScope::class)
  @Provides
  fun provideFelicaShortTimeoutAuthenticatedServiceCreator(
    @FelicaShortTimeoutAuthenticated retrofit: Retrofit
  ) = createRetrofitServiceCreator(retrofit)

  @FelicaMediumTimeoutAuthenticated
  @SingleIn(AppScope::class)
  @Provides
  fun provideFelicaMediumTimeoutAuthenticatedServiceCreator(
    @FelicaMediumTimeoutAuthenticated retrofit: Retrofit
  ) = createRetrofitServiceCreator(retrofit)

  @FelicaLongTimeoutAuthenticated
  @SingleIn(AppScope::class)
  @Provides
  fun provideFelicaLongTimeoutAuthenticatedServiceCreator(
    @FelicaLongTimeoutAuthenticated retrofit: Retrofit
  ) = createRetrofitServiceCreator(retrofit)

  @RetrofitCogs
  @SingleIn(AppScope::class)
  @Provides
  fun provideCogsAuthenticatedServiceCreator(@RetrofitCogs retrofit: Retrofit) =
    createRetrofitServiceCreator(retrofit)

  @TransactionLedger
  @SingleIn(AppScope::class)
  @Provides
  fun provideTransactionLedgerServiceCreator(@TransactionLedger retrofit: Retrofit) =
      createRetrofitServiceCreator(retrofit)

  @RetrofitUnauthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideUnauthenticatedProtoServiceCreator(
    @RetrofitUnauthenticated retrofit: Retrofit
  ): ServiceCreator = createRetrofitServiceCreator(retrofit)

  /**
   * Wraps the Connect Retrofit, so services created here can only use the standard-response,
   * Optional and Gson converters.
   */
  @RetrofitConnect
  @Provides @SingleIn(AppScope::class)
  fun provideConnectServiceCreator(@RetrofitConnect retrofit: Retrofit): ServiceCreator =
    createRetrofitServiceCreator(retrofit)

  @RetrofitConnectUnauthenticated
  @Provides @SingleIn(AppScope::class)
  fun provideUnauthenticatedConnectServiceCreator(
    @RetrofitConnectUnauthenticated retrofit: Retrofit
  ): ServiceCreator = createRetrofitServiceCreator(retrofit)

  /**
   * The single place where the ServiceCreator implementation is chosen; all nine creator providers
   * go through it.
   */
  private fun createRetrofitServiceCreator(retrofit: Retrofit): ServiceCreator = RetrofitServiceCreator(retrofit)
}
