/*
 * Supplies do-nothing order payment bindings to Dagger: a runner workflow that keeps no state,
 * refuses to render and saves an empty snapshot, and a view factory subclass that adds nothing.
 */
package com.squareup.checkoutflow.core.ordersspike

import com.squareup.checkoutflow.core.orderpayment.OrderPaymentOutput
import com.squareup.checkoutflow.core.orderpayment.OrderPaymentProps
import com.squareup.checkoutflow.core.orderpaymentui.OrderPaymentViewFactory
import com.squareup.container.PosLayering
import dagger.Module
import dagger.Provides
import kotlin.PublishedApi
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.stateful

@Module class OrdersSpikeNoopModule {
  @Provides
  @PublishedApi
  internal fun providesOrderPaymentRunnerWorkflow(): OrderPaymentRunnerWorkflow {
    return object : OrderPaymentRunnerWorkflow {
      /**
       * The initial state is Unit, so the workflow holds no data. Render calls error, so any host
       * that renders this workflow fails with an IllegalStateException. Snapshot always returns
       * Snapshot.EMPTY.
       */
      override fun asStatefulWorkflow(): StatefulWorkflow<OrderPaymentProps, Unit, OrderPaymentOutput, Map<PosLayering, Screen<*, *>>> =
        Workflow.stateful(
            initialState = { _, _ -> Unit },
            render = { _, _ -> error("Noop workflow should never be rendered") },
            snapshot = { Snapshot.EMPTY }
        )
    }
  }

  @Provides
  @PublishedApi
  internal fun providesOrderPaymentViewFactory(): OrderPaymentViewFactory {
    // A view factory without any bindings.
    return object : OrderPaymentViewFactory() {}
  }
}
