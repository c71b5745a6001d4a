/*
 * Emits whatever output the workflow's handleSwipeSuccess builds for a successful swipe, leaving
 * the state unchanged.
 */
package com.squareup.buyercheckout

import com.squareup.tenderpayment.TenderPaymentOutput
import com.squareup.wavpool.swipe.SwipeEvents
import shadow.com.squareup.workflow.WorkflowAction

class SwipeSuccessAction(
  private val name: String,
  private val workflow: RealBuyerCheckoutWorkflow,
  private val swipe: SwipeEvents.SuccessfulSwipe
) : WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"

  override fun WorkflowAction.Updater<BuyerCheckoutState, TenderPaymentOutput>.apply() {
    // handleSwipeSuccess runs when the action is applied, not when it is created.
    setOutput(workflow.handleSwipeSuccess(swipe))
  }
}
