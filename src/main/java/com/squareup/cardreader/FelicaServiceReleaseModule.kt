/*
 * Registers in the app-scope Dagger graph one FeliCa service interface for each of the short,
 * medium and long timeout tiers, plus a speed-test service. Each provider asks the ServiceCreator
 * picked by its qualifier annotation to build the interface, so timeouts and authentication come
 * from that creator's setup.
 */
package com.squareup.cardreader

import com.squareup.api.RetrofitUnauthenticated
import com.squareup.api.ServiceCreator
import com.squareup.cardreader.felica.FelicaLongTimeoutService
import com.squareup.cardreader.felica.FelicaMediumTimeoutService
import com.squareup.cardreader.felica.FelicaShortTimeoutService
import com.squareup.cardreader.felica.FelicaSpeedTestService
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.http.FelicaLongTimeoutAuthenticated
import com.squareup.http.FelicaMediumTimeoutAuthenticated
import com.squareup.http.FelicaShortTimeoutAuthenticated
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
object FelicaServiceReleaseModule {
  /**
   * SingleIn(AppScope) keeps one instance of each service for the app scope, so every consumer
   * shares it.
   */
  @SingleIn(AppScope::class)
  @Provides
  fun provideFelicaService(
    @FelicaShortTimeoutAuthenticated serviceCreator: ServiceCreator
  ): FelicaShortTimeoutService =
      serviceCreator.create(FelicaShortTimeoutService::class.java)

  @SingleIn(AppScope::class)
  @Provides
  fun provideFelicaMediumTimeoutService(
    @FelicaMediumTimeoutAuthenticated serviceCreator: ServiceCreator
  ): FelicaMediumTimeoutService =
      serviceCreator.create(FelicaMediumTimeoutService::class.java)

  @SingleIn(AppScope::class)
  @Provides
  fun provideFelicaLongTimeoutService(
    @FelicaLongTimeoutAuthenticated serviceCreator: ServiceCreator
  ): FelicaLongTimeoutService =
      serviceCreator.create(FelicaLongTimeoutService::class.java)

  /**
   * Unlike the three timeout services, the speed-test service is built by the unauthenticated
   * creator.
   */
  @SingleIn(AppScope::class)
  @Provides
  fun provideSpeedTestService(
    @RetrofitUnauthenticated serviceCreator: ServiceCreator
  ): FelicaSpeedTestService =
      serviceCreator.create(FelicaSpeedTestService::class.java)
}
