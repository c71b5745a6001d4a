/*
 * Tells Dagger which concrete class to supply for each checkout-flow interface, and pulls in the
 * bindings of SelectTenderModule. Each @Binds method only maps an implementation to its interface,
 * and Dagger builds that implementation through its injectable constructor.
 */
package com.squareup.checkoutflow

import com.squareup.checkoutflow.selecttender.SelectTenderModule
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module(includes = [SelectTenderModule::class])
abstract class CheckoutflowModule {
  @Binds
  abstract fun provideCheckoutflowConfigFactory(
    sink: DefaultCheckoutflowConfigFactory
  ): CheckoutflowConfigFactory

  @Binds
  abstract fun provideCheckoutflowWorkflowStarter(
    implementation: RealCheckoutWorkflow
  ): CheckoutWorkflow

  @Binds
  abstract fun providePaymentProcessingEventSink(
    implementation: RealPaymentProcessingEventSink
  ): PaymentProcessingEventSink

  @Binds
  abstract fun provideCheckoutflowEventSink(
    implementation: RealCheckoutflowEventSink
  ): CheckoutflowEventSink

  /**
   * This binding is internal because RealCheckoutSettingConfigurationsFactory is internal, and a
   * public method could not expose it as a parameter type.
   */
  @Binds
  @PublishedApi
  internal abstract fun bindCheckoutSettingConfigurationsFactory(
    implementation: RealCheckoutSettingConfigurationsFactory
  ): CheckoutSettingConfigurationsFactory

  @Binds
  @PublishedApi
  internal abstract fun bindBlockedByBuyerFacingDisplayViewFactory(
    implementation: RealBlockedByBuyerFacingDisplayViewFactory
  ): BlockedByBuyerFacingDisplayViewFactory
}
