/*
 * Contributes to the activity scope a module that reuses the common bindings and adds the decider
 * that chooses between order and bill payment.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Adds the Orders-or-bill payment decision on top of the common bindings.
 */
@Module(includes = [OrderBillPaymentForkCommonModule::class])
@ContributesTo(ActivityScope::class)
abstract class OrderBillPaymentForkReleaseModule {
  /**
   * Dagger rejects a second PaymentProcessDecider binding in the same component.
   */
  @Binds
  @PublishedApi
  internal abstract fun bindPaymentProcessingDecider(
    paymentProcessDecider: OrderOrBillPaymentProcessDecider
  ): PaymentProcessDecider
}
