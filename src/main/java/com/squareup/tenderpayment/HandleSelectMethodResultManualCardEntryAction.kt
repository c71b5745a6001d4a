/*
 * Workflow action that asks the workflow's payment process decider which path a card-not-present
 * payment takes. It then either sets a new state or emits an output, never both.
 */
package com.squareup.tenderpayment

import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput
import com.squareup.checkoutflow.orderbillpaymentfork.TenderType
import shadow.com.squareup.workflow.WorkflowAction

/**
 * Moves to [TenderPaymentWorkflowState.InManualCardEntry] when a card-not-present payment should be
 * processed with payment V2; otherwise emits the output built from the select-method result.
 */
internal class HandleSelectMethodResultManualCardEntryAction(
  private val name: String,
  private val workflow: TenderPaymentWorkflow,
  private val props: TenderPaymentProps,
  private val state: TenderPaymentWorkflowState.InSelectMethod,
  private val result: SelectPaymentMethodOutput
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The decision takes CARD_NOT_PRESENT plus the buyer language, tip and receipt configurations
    // from props, so a change in any of them can flip the branch.
    if (workflow.paymentProcessDecider.shouldProcessPaymentUsingPaymentV2(
            TenderType.CARD_NOT_PRESENT, props.buyerLanguageConfiguration, props.tipConfiguration, props.receiptConfiguration
        )
    ) {
      // The restart data from the current select-method state is carried forward, and the toast
      // starts as type NONE.
      nextState =
          TenderPaymentWorkflowState.InManualCardEntry(
              state.restartSelectMethodWorkflowData,
              ReaderToastData(ToastDataType.NONE)
          )
    } else {
      // Otherwise the raw select-method result is mapped to an output by
      // fromSelectPaymentMethodOutput, and the state is left unchanged.
      setOutput(TenderPaymentOutput.fromSelectPaymentMethodOutput(result))
    }
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
