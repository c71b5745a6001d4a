/*
 * Dagger module that binds the Real implementations to the PayOtherWorkflow and
 * PayOtherViewFactory interfaces.
 */
package com.squareup.checkoutflow.payother

import dagger.Binds
import dagger.Module

@Module
internal abstract class PayOtherModule {
  @Binds
  internal abstract fun providePayOtherWorkflow(workflow: RealPayOtherWorkflow): PayOtherWorkflow

  @Binds
  internal abstract fun providePayOtherViewFactory(factory: RealPayOtherViewFactory): PayOtherViewFactory
}
