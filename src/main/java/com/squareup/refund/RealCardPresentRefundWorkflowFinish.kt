/*
 * Workflow update step that ends the refund workflow by setting the given result as its output,
 * without changing the state.
 */
package com.squareup.refund

import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class RealCardPresentRefundWorkflowFinish(private val result: CardPresentRefundResult) :
  (Updater<RealCardPresentRefundWorkflow.State, in CardPresentRefundResult>) -> Unit {

  override fun invoke(
    updater: Updater<RealCardPresentRefundWorkflow.State, in CardPresentRefundResult>
  ) {
    updater.setOutput(result)
  }
}
