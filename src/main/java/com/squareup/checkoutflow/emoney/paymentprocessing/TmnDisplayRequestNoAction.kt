/*
 * Handler for TMN display request events that ignores the event and returns a no-op workflow
 * action, so these events change neither state nor output.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import com.squareup.dipper.events.TmnEvent.OnTmnDisplayRequestEvent

import shadow.com.squareup.workflow.WorkflowAction

private object TmnDisplayRequestNoAction : (OnTmnDisplayRequestEvent) ->
  WorkflowAction<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult> {
  override fun invoke(
    event: OnTmnDisplayRequestEvent
  ): WorkflowAction<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult> = WorkflowAction.noAction()
}
