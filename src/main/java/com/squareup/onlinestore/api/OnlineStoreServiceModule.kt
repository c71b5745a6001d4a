/*
 * Builds the sync service client from the ServiceCreator qualified with RetrofitEcom. The
 * RealService qualifier keeps this binding apart from the unqualified WeeblySquareSyncService that
 * other modules expose.
 */
package com.squareup.onlinestore.api

import com.squareup.api.RealService
import com.squareup.api.ServiceCreator
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.ecomservices.server.RetrofitEcom
import com.squareup.onlinestore.api.squaresync.WeeblySquareSyncService
import dagger.Module
import dagger.Provides

/**
 * Provides the real WeeblySquareSyncService.
 */
@Module
object OnlineStoreServiceModule {

  /**
   * SingleIn(LoggedInScope) means one client is created per logged-in scope and reused until that
   * scope ends.
   */
  @Provides
  @SingleIn(LoggedInScope::class)
  @RealService
  fun provideWeeblySquareSyncService(
    @RetrofitEcom serviceCreator: ServiceCreator
  ): WeeblySquareSyncService {
    return serviceCreator.create(WeeblySquareSyncService::class.java)
  }
}
