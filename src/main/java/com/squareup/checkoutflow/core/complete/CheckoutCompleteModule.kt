/*
 * Dagger module that binds the Real workflow and view factory implementations to the
 * CheckoutCompleteWorkflow and CheckoutCompleteViewFactory interfaces.
 */
package com.squareup.checkoutflow.core.complete

import dagger.Binds
import dagger.Module

import kotlin.PublishedApi

@Module
abstract class CheckoutCompleteModule {

  @Binds
  @PublishedApi
  internal abstract fun bindCheckoutCompleteWorkflow(
    realCheckoutCompleteWorkflow: RealCheckoutCompleteWorkflow
  ): CheckoutCompleteWorkflow

  @Binds
  @PublishedApi
  internal abstract fun bindCheckoutCompleteViewFactory(
    realCheckoutCompleteViewFactory: RealCheckoutCompleteViewFactory
  ): CheckoutCompleteViewFactory
}
