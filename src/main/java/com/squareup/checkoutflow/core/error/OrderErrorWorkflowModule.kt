/*
 * Dagger module that binds RealOrderErrorWorkflow as the implementation injected wherever
 * OrderErrorWorkflow is requested.
 */
package com.squareup.checkoutflow.core.error

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
internal abstract class OrderErrorWorkflowModule {
  @Binds @PublishedApi
  internal abstract fun bindOrderErrorWorkflowWorkflow(
    realOrderErrorWorkflow: RealOrderErrorWorkflow
  ): OrderErrorWorkflow
}
