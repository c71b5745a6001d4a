/*
 * From CancellingBillCheckingPermissionsState, reports the payment as cancelled to the parent by
 * emitting CanceledPayment; no new state is assigned, so the state written back is whatever the
 * updater held.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

class CancellingBillCheckingPermissionsSuccessAction : WorkflowAction<SelectMethodWorkflowState,
    SelectPaymentMethodOutput> {
  override fun WorkflowAction.Updater<SelectMethodWorkflowState, in SelectPaymentMethodOutput>.apply() {
    val current = nextState
    // Fails fast with IllegalStateException when applied in any state other than the
    // permission-check one.
    check(current is SelectMethodWorkflowState.CancellingBillCheckingPermissionsState) {
      "Unexpected WorkflowAction.apply() in $current, expected " +
          "${SelectMethodWorkflowState.CancellingBillCheckingPermissionsState::class}"
    }
    val typesafe = SelectMethodStateWorkflow.TypeSafeUpdater(
        current,
        nextState
    )
    typesafe.setOutput(SelectPaymentMethodOutput.CanceledPayment)
    nextState = typesafe.nextState
    typesafe.output?.let { setOutput(it) }
  }

  override fun toString(): String = "WorkflowAction()@${hashCode()}"
}
