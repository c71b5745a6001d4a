/*
 * Contributes the logged-in-scope bindings that expose the real implementations. It includes
 * OnlineStoreServiceModule for the RealService-qualified sync client, then maps that client and
 * RealOnlineStoreLimits onto the unqualified types that consumers inject.
 */
package com.squareup.onlinestore.api

import com.squareup.api.RealService
import com.squareup.dagger.LoggedInScope
import com.squareup.onlinestore.api.squaresync.WeeblySquareSyncService
import com.squareup.onlinestore.limits.OnlineStoreLimits
import com.squareup.onlinestore.limits.RealOnlineStoreLimits
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Provides the real implementations of the online store service and limits.
 */
@Module(
  includes = [
    OnlineStoreServiceModule::class
  ]
)
@ContributesTo(LoggedInScope::class)
internal abstract class OnlineStoreServiceReleaseModule {

  /**
   * Aliases the RealService-qualified instance to the unqualified type, so every injector shares
   * the single scoped client.
   */
  @Binds
  abstract fun bindWeeblySquareSyncService(
    @RealService realService: WeeblySquareSyncService
  ): WeeblySquareSyncService

  @Binds
  abstract fun bindRealOnlineStoreLimits(onlineStoreLimits: RealOnlineStoreLimits): OnlineStoreLimits
}
