/*
 * Dagger module, merged into the activity scope by Anvil, that binds three interfaces to their
 * implementations, so anything injecting an interface receives the concrete class; the @Binds
 * methods have no body and Dagger generates the wiring.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(ActivityScope::class)
internal abstract class SelectPaymentMethodModule {

  @Binds
  @PublishedApi
  internal abstract fun providePreviewSelectMethodWorkflow(
    workflow: RealPreviewSelectMethodWorkflow
  ): PreviewSelectMethodScreenWorkflow

  @Binds
  @PublishedApi
  internal abstract fun provideSelectPaymentMethodViewFactory(
    factory: RealSelectPaymentMethodViewFactory
  ): SelectPaymentMethodViewFactory

  @Binds
  @PublishedApi
  internal abstract fun provideSelectMethodV2Workflow(
    workflow: SelectMethodStateWorkflow
  ): SelectMethodV2Workflow
}
