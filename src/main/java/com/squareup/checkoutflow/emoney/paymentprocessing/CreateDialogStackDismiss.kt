/*
 * Turns a Unit-taking callback into one that sends a fixed workflow action through the render
 * context's action sink, ignoring its argument.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.WorkflowAction

private class CreateDialogStackDismiss(
  private val context: RenderContext<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult>,
  private val dismissAction: WorkflowAction<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult>
) : (Unit) -> Unit {
  override fun invoke(unit: Unit) {
    context.actionSink.send(dismissAction)
  }
}
