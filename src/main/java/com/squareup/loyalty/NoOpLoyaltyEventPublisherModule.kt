/*
 * Dagger module binding LoyaltyEventPublisher to the no-op publisher, which never emits events.
 */
package com.squareup.loyalty

import dagger.Binds
import dagger.Module

@Module
abstract class NoOpLoyaltyEventPublisherModule {
  @Binds abstract fun provideNoOpLoyaltyEventPublisher(loyaltyEventPublisher: NoOpLoyaltyEventPublisher): LoyaltyEventPublisher
}
