/*
 * State update applied with a subscription invitation, moving the workflow to the SMS marketing
 * prompt state that carries that invitation.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import com.squareup.protos.postoffice.sms.SubscriptionInvitation
import shadow.com.squareup.workflow.WorkflowAction.Updater

class RunGetInvitationUpdate(
  private val subscriptionInvitation: SubscriptionInvitation
) : (Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) -> Unit {
  override fun invoke(updater: Updater<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>) {
    updater.setNextState(
        ReceiptSmsMarketingState.SmsMarketingPrompt(
            subscriptionInvitation
        )
    )
  }
}
