/*
 * Turns events raised while the payment prompt shows into workflow actions and sends them to the
 * render context's action sink.
 */
package com.squareup.buyercheckout

import com.squareup.tenderpayment.TenderPaymentOutput
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.action

internal class InPaymentPromptEventHandler(
  private val workflow: RealBuyerCheckoutWorkflow,
  private val context: RenderContext<BuyerCheckoutState, TenderPaymentOutput>
) : (BuyerCheckoutEvent) -> Unit {
  override operator fun invoke(event: BuyerCheckoutEvent) {
    // Cancel and back both first enter the cancel-permission state, and cancel also passes an
    // ExitPaymentPrompt event-stream event; the language tap sends an empty action, and any other
    // event throws.
    context.actionSink.send(
        when (event) {
          is OnCancelPaymentClicked -> workflow.enterStateWaitingForCancelPermission(
              workflow.exitToSelectMethodAction(),
              BuyerCheckoutEventStreamEvent.ExitPaymentPrompt
          )
          is OnBackPressed -> workflow.enterStateWaitingForCancelPermission(
              workflow.goBackToBuyerCartAction()
          )
          is OnBuyerLanguageClicked -> action {}
          else -> throw IllegalStateException("Unexpected event: $event")
        })
  }
}
