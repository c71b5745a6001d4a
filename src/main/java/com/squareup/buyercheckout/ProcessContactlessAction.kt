/*
 * Wraps a smart payment result in a ProcessContactless output for the parent and leaves the state
 * unchanged.
 */
package com.squareup.buyercheckout

import com.squareup.tenderpayment.TenderPaymentOutput
import com.squareup.ui.main.SmartPaymentResult
import shadow.com.squareup.workflow.WorkflowAction

/**
 * Sends a processing-contactless [TenderPaymentOutput] to the parent workflow.
 */
class ProcessContactlessAction(
  private val name: String,
  private val result: SmartPaymentResult
) : WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
  /**
   * Name plus identity hash, so two actions with the same name still print differently.
   */
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"

  override fun WorkflowAction.Updater<BuyerCheckoutState, TenderPaymentOutput>.apply() {
    setOutput(TenderPaymentOutput.ProcessContactless(result))
  }
}
