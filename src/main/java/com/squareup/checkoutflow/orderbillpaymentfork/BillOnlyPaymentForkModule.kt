package com.squareup.checkoutflow.orderbillpaymentfork

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

/**
 * Bill payment processing without Orders.
 */
@Module
@Suppress("UNUSED")
internal abstract class BillOnlyPaymentForkModule {

  /**
   * Note: bill payments are never processed with Payment V2 here, see [BillPaymentProcessDecider],
   * so this converter only reports that Orders conversion is unsupported.
   */
  @Binds
  abstract fun bindBillsToOrdersConverter(converter: NoBillsToOrdersConverter): BillsToOrdersConverter

  /**
   * Binds the decider that always answers false, matching the converter above that throws on every
   * call.
   */
  @Binds
  @PublishedApi
  internal abstract fun bindPaymentProcessingDecider(
    paymentProcessDecider: BillPaymentProcessDecider
  ): PaymentProcessDecider
}
