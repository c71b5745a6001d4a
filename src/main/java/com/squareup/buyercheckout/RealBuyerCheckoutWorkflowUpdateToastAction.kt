/*
 * Turns a payment failure reason into a short HUD toast when the checkout workflow applies this
 * action, leaving state and output untouched. The toasters, the transaction and the gift card
 * minimum are all read from the workflow passed in.
 */
package com.squareup.buyercheckout

import com.squareup.tenderpayment.TenderPaymentOutput
import com.squareup.ui.cardreader.HudToasts
import com.squareup.ui.main.errors.PaymentError
import com.squareup.ui.main.errors.PaymentOutOfRange
import com.squareup.ui.main.errors.PaymentOutOfRangeGiftCard
import com.squareup.ui.main.errors.SwipeStraight
import com.squareup.ui.main.errors.TryAgain
import shadow.com.squareup.workflow.WorkflowAction

class RealBuyerCheckoutWorkflowUpdateToastAction(
  private val name: String,
  private val workflow: RealBuyerCheckoutWorkflow,
  private val failureReason: PaymentError
) : WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
  /**
   * Adds the identity hash to the name so that log lines can tell action instances apart.
   */
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"

  override fun WorkflowAction.Updater<BuyerCheckoutState, TenderPaymentOutput>.apply() {
    // A failure reason that matches none of these four types shows no toast.
    when (failureReason) {
      is PaymentOutOfRange -> workflow.paymentHudToaster.toastPaymentOutOfRange(workflow.transaction)
      is PaymentOutOfRangeGiftCard -> workflow.paymentHudToaster.toastOutOfRangeGiftCard(
        workflow.settings.giftCardSettings.giftCardTransactionMinimum
      )
      is SwipeStraight -> workflow.hudToaster.toastShortHud(HudToasts.SWIPE_FAILED_SWIPE_STRAIGHT)
      is TryAgain -> workflow.hudToaster.toastShortHud(HudToasts.SWIPE_FAILED_TRY_AGAIN)
    }
  }
}
