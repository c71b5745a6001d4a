/*
 * Prompt handler that, when invoked, sends the workflow an action which queues a decline task and
 * emits SmsMarketingDeclined as output.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing

import com.squareup.checkoutflow.receipt.ReceiptSmsMarketingDeclineTask
import com.squareup.protos.postoffice.sms.SubscriptionInvitation
import shadow.com.squareup.workflow.Sink
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action

internal class RenderSmsMarketingPromptLambda(
  private val workflow: ReceiptSmsMarketingWorkflow,
  private val actionSink: Sink<WorkflowAction<ReceiptSmsMarketingState, ReceiptSmsMarketingResult>>,
  private val smsMarketingPhoneNumber: SmsMarketingPhoneNumber,
  private val subscriptionInvitation: SubscriptionInvitation
) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    actionSink.send(workflow.action {
      // The block runs when the action is applied, not when the handler is called; the task
      // carries the Subscriber built from the phone number and the invitation id.
      workflow.taskQueue.add(
          ReceiptSmsMarketingDeclineTask(
              smsMarketingPhoneNumber.subscriber,
              subscriptionInvitation.id
          )
      )
      setOutput(ReceiptSmsMarketingResult.SmsMarketingDeclined)
    })
  }
}
