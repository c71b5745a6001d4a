/*
 * Workflow action that takes a PayOther select-method result and moves to InPayOther. It builds
 * the input from the remaining amount in props and from the tender type and tender name in the
 * result.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput
import com.squareup.checkoutflow.payother.PayOtherInput
import com.squareup.protos.client.bills.OtherTender
import shadow.com.squareup.workflow.WorkflowAction

internal class HandleSelectMethodResultPayOtherAction(
  private val name: String,
  private val props: TenderPaymentProps,
  private val result: SelectPaymentMethodOutput
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {

  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The result must be SelectPaymentMethodOutput.PayOther, or the cast throws. fromValue maps
    // the legacy numeric type id to the OtherTenderType enum.
    val payOtherType: OtherTender.OtherTenderType =
        OtherTender.OtherTenderType.fromValue(
            (result as SelectPaymentMethodOutput.PayOther).tender.legacy_other_tender_type_id
        )

    // The tender name may be null and is passed on unchanged.
    val payOtherTenderName: String? = (result as SelectPaymentMethodOutput.PayOther).tenderName

    // The restart data is taken from the result, not from the current state.
    nextState =
        TenderPaymentWorkflowState.InPayOther(
            PayOtherInput(
                props.amountRemaining,
                payOtherType,
                payOtherTenderName
            ),
            (result as SelectPaymentMethodOutput.PayOther).restartSelectMethodData
        )
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
