/*
 * Connects the card-present refund workflow to the POS container. startWorkflow stores the props
 * and starts the workflow, and each screen update it emits is pushed onto the container stack. On
 * a result, the container first goes back past this workflow's screens and then hands the result
 * to the result handler. Both subscriptions are bound to the Mortar scope and end when it exits.
 */
package com.squareup.refund

import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.ui.main.PosContainer
import javax.inject.Inject
import shadow.com.squareup.mortar.disposeOnExit
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

class RealCardPresentRefundWorkflowRunner
@Inject constructor(
  override val workflow: CardPresentRefundWorkflow,
  private val workflowResultHandler: CardPresentRefundWorkflowResultHandler,
  private val container: PosContainer,
  viewFactory: CardPresentRefundViewFactory
) : DynamicPropsWorkflowV2Runner<CardPresentRefundProps, CardPresentRefundResult>(
  CardPresentRefundWorkflowRunner.NAME,
  container.nextHistory(),
  viewFactory,
  true
), CardPresentRefundWorkflowRunner {

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)
    onUpdateScreens().subscribeWith(newScope) { container.pushStack(it) }

    onResult()
        .subscribe { result ->
          container.goBackPastWorkflow(CardPresentRefundWorkflowRunner.NAME)
          workflowResultHandler.handleCardPresentResult(result)
        }
        .disposeOnExit(newScope)
  }

  /**
   * Sets the props and calls [ensureWorkflow] to launch the refund workflow UI.
   * */
  override fun startWorkflow(refundInfo: CardPresentRefundProps) {
    // Props are assigned before ensureWorkflow so that the started workflow sees this refund's
    // data.
    props = refundInfo
    ensureWorkflow()
  }

}
