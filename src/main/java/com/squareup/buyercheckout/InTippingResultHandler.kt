/*
 * Converts a tip screen result into a workflow action: an entered tip moves on to the payment
 * prompt, while exiting asks for cancel permission before going back to method selection.
 */
package com.squareup.buyercheckout

import com.squareup.tenderpayment.TenderPaymentOutput
import com.squareup.ui.buyer.tip.BillTipResult
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action

internal class InTippingResultHandler(
  private val workflow: RealBuyerCheckoutWorkflow
) : (BillTipResult) -> WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {

  override fun invoke(output: BillTipResult): WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
    return when (output) {
      // Reads nextState when the action is applied and fails fast unless it is still InTipping, so
      // that its data can carry over into InPaymentPrompt.
      BillTipResult.TipEntered -> action {
        val current = nextState
        check(current is BuyerCheckoutState.InTipping) {
          "TipEntered expected to be in ${BuyerCheckoutState.InTipping::class}, but was $current"
        }
        nextState = BuyerCheckoutState.InPaymentPrompt(current.data)
      }
      BillTipResult.ExitTip -> workflow.enterStateWaitingForCancelPermission(
          ifGrantedAction = workflow.exitToSelectMethodAction()
      )
    }
  }
}
