/*
 * Handles the okay tap on the collect-cash dialog: it logs the tap, then emits a cash output for
 * the tendered amount and never assigns a new state.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.squareup.analytics.RegisterTapName
import com.squareup.protos.common.Money
import shadow.com.squareup.workflow.WorkflowAction

private class OnConfirmCollectCashAction(
  private val name: String,
  private val workflow: SelectMethodStateWorkflow,
  private val tenderedAmount: Money
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    workflow.analytics.logTap(RegisterTapName.COLLECT_CASH_DIALOG_OKAY)

    // Only the amount fields of the two Money values are compared, not the whole objects.
    if (tenderedAmount.amount == SelectMethodStateWorkflow.CUSTOM_CASH_VALUE.amount) {
      setOutput(SelectPaymentMethodOutput.PayCashCustomAmount)
    } else {
      setOutput(SelectPaymentMethodOutput.QuickCash(tenderedAmount))
    }
  }

  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"
}
