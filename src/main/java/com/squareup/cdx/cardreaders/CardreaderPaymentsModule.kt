/*
 * App-scoped Dagger module that binds the payment interfaces to their Real implementations, so
 * anything injecting CardreaderPayments or PaymentChildWorkflowFactory receives
 * RealCardreaderPayments or RealPaymentChildWorkflowFactory.
 */
package com.squareup.cdx.cardreaders

import com.squareup.cdx.payment.CardreaderPayments
import com.squareup.cdx.payment.PaymentChildWorkflowFactory
import com.squareup.cdx.payment.RealCardreaderPayments
import com.squareup.cdx.payment.RealPaymentChildWorkflowFactory
import com.squareup.dagger.AppScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(AppScope::class)
@Module
abstract class CardreaderPaymentsModule {
  @Binds abstract fun providePayments(payments: RealCardreaderPayments) : CardreaderPayments
  @Binds abstract fun providePaymentChildWorkflow(
    factory: RealPaymentChildWorkflowFactory
  ) : PaymentChildWorkflowFactory
}
