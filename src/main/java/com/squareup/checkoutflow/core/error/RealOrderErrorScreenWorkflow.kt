/*
 * Turns already-built error-state data into a single checkout screen and has no state or output of
 * its own. It maps only the action type and passes the other fields straight through.
 */
package com.squareup.checkoutflow.core.error

import com.squareup.checkoutflow.datamodels.CheckoutflowLayering
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow

internal class RealOrderErrorScreenWorkflow @Inject constructor() :
  StatelessWorkflow<OrderErrorScreenWorkflowProps, Nothing, CheckoutflowLayering>(),
  OrderErrorScreenWorkflow {

  override fun render(
    props: OrderErrorScreenWorkflowProps,
    context: RenderContext<Nothing, Nothing>
  ): CheckoutflowLayering {
    // Each variant of the state's action maps one-to-one onto the screen's Action type, and an
    // existing action keeps its title and callback.
    val errorStateAction = when (val action = props.errorStateData.errorStateAction) {
      OrderErrorState.ErrorStateAction.NoErrorStateAction -> Action.NoAction
      is OrderErrorState.ErrorStateAction.HasErrorStateAction -> Action.HasAction(action.title, action.action)
    }

    return CheckoutflowLayering.onlyScreen(
        OrderErrorScreenWorkflowScreen(
        props.errorStateData.buyerActionBarTitle,
        props.errorStateData.buyerActionBarSubtitle,
        props.errorStateData.glyphTitle,
        props.errorStateData.glyphMessage,
        errorStateAction,
        props.errorStateData.onBackPressed
      )
    )
  }
}
