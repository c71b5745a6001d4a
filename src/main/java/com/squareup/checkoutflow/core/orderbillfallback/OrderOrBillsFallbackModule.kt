/*
 * Binds one controller class to both the decider and notifier interfaces in the logged-in scope,
 * so code that depends on either interface receives that controller type rather than a separate
 * implementation.
 */
package com.squareup.checkoutflow.core.orderbillfallback

import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Provides implementations for [OrderOrBillFallbackDecider] and [OrderFallbackErrorNotifier].
 */
@Module
@ContributesTo(LoggedInScope::class)
abstract class OrderOrBillsFallbackModule {
  @Binds
  abstract fun bindDecider(
    decider: OrderOrBillFallbackDataStoreController
  ): OrderOrBillFallbackDecider

  @Binds
  abstract fun bindNotifier(
    notifier: OrderOrBillFallbackDataStoreController
  ): OrderFallbackErrorNotifier
}
