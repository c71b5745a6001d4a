package com.squareup.loyalty.impl.wiring

import com.squareup.dagger.ForScope
import com.squareup.dagger.LoggedInScope
import com.squareup.loyalty.MissedLoyaltyEnqueuer
import com.squareup.loyalty.impl.RealMissedLoyaltyEnqueuer
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.mortar.Scoped

/**
 * Abstract BinderModule for a [RealMissedLoyaltyEnqueuer].
 *
 * Deals with binding a RealMissedLoyaltyEnqueuer as the implementation of
 * [MissedLoyaltyEnqueuer], as well as having it added to a [Set] of [Scoped] objects.
 */
@Module
internal abstract class RealMissedLoyaltyEnqueuerModule {

  @Binds
  abstract fun provideMissedLoyaltyEnqueuer(enqueuer: RealMissedLoyaltyEnqueuer):
    MissedLoyaltyEnqueuer

  /**
   * Adds the enqueuer to the Set of Scoped objects qualified by LoggedInScope, alongside its
   * MissedLoyaltyEnqueuer binding above.
   */
  @Binds
  @IntoSet
  @ForScope(LoggedInScope::class)
  internal abstract fun provideMissedLoyaltyEnqueuerAsScoped(enqueuer: RealMissedLoyaltyEnqueuer):
    Scoped
}
