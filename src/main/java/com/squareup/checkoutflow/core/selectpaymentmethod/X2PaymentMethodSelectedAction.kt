/*
 * Emits ShowBuyerPip whenever applied, in any workflow state and without changing it; the name
 * appears only in toString.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

private class X2PaymentMethodSelectedAction(
  private val name: String
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    setOutput(SelectPaymentMethodOutput.ShowBuyerPip)
  }

  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"
}
