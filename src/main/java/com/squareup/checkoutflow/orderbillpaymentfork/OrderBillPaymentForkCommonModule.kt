/*
 * Binds the real converter, order factory and completer to their interfaces, and leaves the
 * decider binding to whichever module includes it.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

/**
 * Bindings included by [OrderBillPaymentForkReleaseModule].
 */
@Module
abstract class OrderBillPaymentForkCommonModule {

  /**
   * The receiver is the implementation Dagger provides for the returned interface.
   */
  @Binds
  abstract fun RealBillsToOrdersConverter.bindBillsToOrdersConverter():
    BillsToOrdersConverter

  @Binds
  @PublishedApi
  internal abstract fun RealOrderFactory.bindOrderFactory(): OrderFactory

  @Binds
  @PublishedApi
  internal abstract fun RealPaymentProcessingCompleter.bindPaymentProcessingCompleter():
    PaymentProcessingCompleter
}
