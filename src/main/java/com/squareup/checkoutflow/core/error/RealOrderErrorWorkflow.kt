/*
 * Builds the order-error state from props. The buyer action-bar title and subtitle come from the
 * text creator, and the error action and back press are wired to emit workflow outputs.
 */
package com.squareup.checkoutflow.core.error

import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.action

internal class RealOrderErrorWorkflow @Inject constructor(
  private val textCreator: BuyerActionBarTextCreator
) : StatelessWorkflow<OrderErrorWorkflowProps, OrderErrorWorkflowOutput, OrderErrorState>(),
  OrderErrorWorkflow {

  override fun render(
    props: OrderErrorWorkflowProps,
    context: RenderContext<Nothing, OrderErrorWorkflowOutput>
  ): OrderErrorState {
    val propsAction = props.action

    val errorStateAction = when (propsAction) {
      ErrorAction.NoAction -> OrderErrorState.ErrorStateAction.NoErrorStateAction
      is ErrorAction.HasErrorAction -> {
        val text = propsAction.text
        // Building this callback during render sends nothing. It sends through the action sink
        // only when invoked, emitting ActionSelected to the parent.
        val callback: () -> Unit = {
          context.actionSink.send(action { setOutput(OrderErrorWorkflowOutput.ActionSelected) })
        }
        OrderErrorState.ErrorStateAction.HasErrorStateAction(text, callback)
      }
    }

    // The title needs the locale, amount and tip selection, while the subtitle also needs auto
    // gratuity and the country code. The final lambda is the back-press handler, which emits
    // CancelPaymentSelected.
    return OrderErrorState(
      textCreator.createTitle(props.buyerLocale, props.tenderedAmount, props.tipSelection),
      textCreator.createSubtitle(
        props.buyerLocale,
        props.autoGratuity,
        props.tipSelection,
        props.tenderedAmount,
        props.countryCode
      ),
      props.glyphTitle,
      props.glyphMessage,
      errorStateAction,
      { context.actionSink.send(action { setOutput(OrderErrorWorkflowOutput.CancelPaymentSelected) }) }
    )
  }
}
