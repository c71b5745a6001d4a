/*
 * Workflow action that moves to InTenderOption. It pairs an input built from props and the cart
 * with the tender option key taken from the result.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionInput
import com.squareup.protos.client.bills.Cart
import shadow.com.squareup.workflow.WorkflowAction

internal class HandleSelectMethodResultTenderOptionAction(
  private val name: String,
  private val props: TenderPaymentProps,
  private val cartProto: Cart,
  private val result: SelectPaymentMethodOutput
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The input carries the remaining amount, whether the bill already has a split tender payment,
    // and the cart proto given at construction.
    val input = TenderOptionInput(
        props.amountRemaining,
        props.hasSplitTenderBillPayment,
        cartProto
    )
    // The result must be TenderOptionSelected, or the cast throws ClassCastException.
    val tenderOptionKey = (result as SelectPaymentMethodOutput.TenderOptionSelected).tenderOption
    nextState = TenderPaymentWorkflowState.InTenderOption(input, tenderOptionKey)
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
