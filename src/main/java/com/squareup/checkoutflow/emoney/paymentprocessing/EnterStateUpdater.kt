/*
 * Updater callback that sets the workflow's next state to one fixed at construction, leaving the
 * output unset.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import shadow.com.squareup.workflow.WorkflowAction.Updater

private class EnterStateUpdater(
  private val newState: EmoneyPaymentProcessingState
) : (Updater<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult>) -> Unit {
  override fun invoke(updater: Updater<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult>) {
    updater.nextState = newState
  }
}
