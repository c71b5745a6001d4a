package com.squareup.loyalty.impl.wiring

import com.squareup.dagger.ForScope
import com.squareup.dagger.LoggedInScope
import com.squareup.loyalty.LoyaltyEventPublisher
import com.squareup.loyalty.LoyaltySendStatusSmsPublisher
import com.squareup.loyalty.RealLoyaltyEventPublisher
import com.squareup.loyalty.RealLoyaltySendStatusSmsPublisher
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.mortar.Scoped

/**
 * Abstract BinderModule for a [RealLoyaltyEventPublisher].
 *
 * Deals with binding a RealLoyaltyEventPublisher as the implementation of
 * [LoyaltyEventPublisher], as well as having it added to a [Set] of [Scoped] objects,
 * and binding a [RealLoyaltySendStatusSmsPublisher] as the implementation of
 * [LoyaltySendStatusSmsPublisher].
 */
@Module
internal abstract class RealLoyaltyEventPublisherModule {

  @Binds
  abstract fun bindLoyaltyEventPublisher(publisher: RealLoyaltyEventPublisher):
    LoyaltyEventPublisher

  /**
   * Also adds the publisher to the LoggedInScope-qualified Set of Scoped objects, so it is
   * gathered with that scope's other Scoped members.
   */
  @Binds
  @IntoSet
  @ForScope(LoggedInScope::class)
  internal abstract fun bindLoyaltyEventPublisherAsScoped(publisher: RealLoyaltyEventPublisher):
    Scoped

  /**
   * Only bound to its interface; unlike the event publisher, it is not added to the Scoped set.
   */
  @Binds
  abstract fun bindLoyaltySendStatusSmsPublisher(
    publisher: RealLoyaltySendStatusSmsPublisher
  ): LoyaltySendStatusSmsPublisher
}
