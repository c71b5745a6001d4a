/*
 * Carries only a name, which appears in toString; applying the action leaves the workflow state
 * untouched.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

/**
 * Emits [SelectPaymentMethodOutput.DoNothing] when a bran has connected.
 */
private class X2BranConnectedAction(
  private val name: String
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    setOutput(SelectPaymentMethodOutput.DoNothing)
  }

  /**
   * The identity hash tells apart instances that share a name.
   */
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"
}
