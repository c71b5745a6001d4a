/*
 * Stateless updater that sets the workflow output to EmoneyAbort without touching the state; being
 * an object, one instance is shared.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import shadow.com.squareup.workflow.WorkflowAction.Updater

private object SetOutputAbortUpdater :
  (Updater<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult>) -> Unit {
  override fun invoke(updater: Updater<EmoneyPaymentProcessingState, EmoneyPaymentProcessingResult>) {
    updater.output = EmoneyPaymentProcessingResult.EmoneyAbort
  }
}
