/*
 * Binds RealCheckoutLinksRepository as the CheckoutLinksRepository for the app scope, so any code
 * that injects the interface receives the real implementation.
 */
package com.squareup.onlinestore.api

import com.squareup.dagger.AppScope
import com.squareup.onlinestore.repository.CheckoutLinksRepository
import com.squareup.onlinestore.repository.RealCheckoutLinksRepository
import dagger.Binds
import dagger.Module
import dagger.Reusable
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
internal abstract class OnlineCheckoutLinkRepositoryModule {
  /**
   * Reusable lets Dagger cache and share the instance without tying it to a scope.
   */
  @Binds
  @Reusable
  abstract fun bindsCheckoutLinkRepository(realCheckoutLinksRepositoryFactory: RealCheckoutLinksRepository): CheckoutLinksRepository
}
