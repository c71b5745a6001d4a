/*
 * Renders the seller's cash-received screen and emits Done(GoForward) on either of two paths: the
 * screen's onDone callback, or a 4000 ms timer. Change is shown only when the cash received
 * differs from the tender amount, and the screen receives their difference.
 */
package com.squareup.tenderpayment.sellercashreceived

import com.squareup.money.MoneyMath
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Sink
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

class SoloSellerCashReceivedWorkflow @Inject constructor() :
    StatelessWorkflow<SellerCashReceivedInput, SellerCashReceivedDone, Screen<*, *>>() {

  companion object {
    const val SELLER_CASH_RECEIVED_DURATION_MILLISECONDS = 4000L
    const val AUTO_CONTINUE_WORKER_KEY = "AUTO_CONTINUE_WORKER"
  }

  override fun render(
    props: SellerCashReceivedInput,
    context: RenderContext<Nothing, SellerCashReceivedDone>
  ): Screen<*, *> {
    val shouldShowChange = !MoneyMath.isEqual(props.tenderAmount, props.cashReceived)
    val sink: Sink<WorkflowAction<Nothing, SellerCashReceivedDone>> = context.makeActionSink()
    // The fixed key lets the same timer keep running across re-renders instead of restarting, so
    // the 4000 ms count starts at the first render.
    context.runningWorker(
        Worker.timer(SELLER_CASH_RECEIVED_DURATION_MILLISECONDS, AUTO_CONTINUE_WORKER_KEY),
        handler = {
          Done(GoForward)
        }
    )
    return SoloSellerCashReceivedScreen(
        shouldShowChange, props.tenderAmount, MoneyMath.subtract(props.cashReceived, props.tenderAmount),
        onDone = {
          sink.send(Done(GoForward))
        }).asLegacyScreen()
  }
}
