/*
 * Dagger bindings that supply the Real implementations wherever PayCashWorkflow or
 * PayCashViewFactory is injected.
 */
package com.squareup.checkoutflow.cash

import dagger.Binds
import dagger.Module

@Module
abstract class PayCashModule {
  @Binds @PublishedApi internal abstract fun bindPayCashWorkflow(workflow: RealPayCashWorkflow): PayCashWorkflow
  @Binds @PublishedApi internal abstract fun bindPayCashViewFactory(factory: RealPayCashViewFactory): PayCashViewFactory
}
