/*
 * Dagger module contributed to the activity scope that binds the real workflow and view factory
 * classes to their interfaces, so injecting either interface yields the Real implementation.
 */
package com.squareup.checkoutflow.core.error

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(ActivityScope::class)
@Module
abstract class OrderErrorScreenWorkflowModule {

  @Binds
  abstract fun bindOrderErrorScreenWorkflowWorkflow(
    workflow: RealOrderErrorScreenWorkflow
  ): OrderErrorScreenWorkflow

  @Binds
  abstract fun bindOrderErrorScreenWorkflowViewFactory(
    workflow: RealOrderErrorScreenWorkflowViewFactory
  ): OrderErrorScreenWorkflowViewFactory
}
