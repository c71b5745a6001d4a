package com.squareup.buyerterminalcheckout

import com.squareup.container.PosLayering
import com.squareup.dagger.ActivityScope
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.stateful

@Module
@ContributesTo(ActivityScope::class)
class NoOpBuyerTerminalCheckoutModule {
  @Provides
  fun providesBuyerTerminalCheckoutWorkflow(): BuyerTerminalCheckoutWorkflow {
    return object :  BuyerTerminalCheckoutWorkflow {
      /**
       * State is Unit and the snapshot is empty, so starting or restoring this workflow needs no
       * data; only rendering fails.
       */
      override fun asStatefulWorkflow(): StatefulWorkflow<BuyerTerminalCheckoutProps, Unit, Unit, Map<PosLayering, Screen<*, *>>> =
        Workflow.stateful<BuyerTerminalCheckoutProps, Unit, Unit, Map<PosLayering, Screen<*, *>>>(
          initialState = { _, _ -> Unit },
          render = { _, _ ->
            throw IllegalStateException("NoOp workflow should never be rendered.")
          },
          snapshot = { Snapshot.EMPTY }
        )
    }
  }

  @Provides
  fun providesBuyerTerminalCheckoutViewFactory(): BuyerTerminalCheckoutViewFactory {
    // The anonymous object declares no members of its own beyond the two supertypes.
    return object : AbstractWorkflowViewFactory(), BuyerTerminalCheckoutViewFactory {}
  }
}
