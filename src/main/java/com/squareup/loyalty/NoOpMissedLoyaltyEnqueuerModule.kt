/*
 * Dagger module that binds MissedLoyaltyEnqueuer to NoOpMissedLoyaltyEnqueuer for injection.
 */
package com.squareup.loyalty

import dagger.Binds
import dagger.Module

@Module
abstract class NoOpMissedLoyaltyEnqueuerModule {
  @Binds abstract fun provideMissedLoyaltyEnqueuer(
    missedLoyaltyEnqueuer: NoOpMissedLoyaltyEnqueuer
  ): MissedLoyaltyEnqueuer
}
