/*
 * Workflow action that maps a card failure reason to a reader toast type and stores it on any
 * state that can hold toast data.
 */
package com.squareup.tenderpayment

import com.squareup.ui.main.errors.CardFailed
import com.squareup.ui.main.errors.PaymentOutOfRange
import com.squareup.ui.main.errors.PaymentOutOfRangeGiftCard
import com.squareup.ui.main.errors.SwipeStraight
import com.squareup.ui.main.errors.TryAgain
import shadow.com.squareup.workflow.WorkflowAction

internal class OnPaymentReceivedCardFailedAction(
  private val name: String,
  private val state: TenderPaymentWorkflowState.HoldsReaderToastData,
  private val paymentEvent: CardFailed
) : WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {

  override fun WorkflowAction.Updater<TenderPaymentWorkflowState, TenderPaymentOutput>.apply() {
    // The when is an expression with no else, so all four failure subtypes must be listed, and a
    // new one fails to compile until it is mapped. For example, a TryAgain reason yields
    // TRY_AGAIN.
    nextState = state.copyWithReaderToastData(
        ReaderToastData(
            when (paymentEvent.failureReason) {
              is PaymentOutOfRange -> ToastDataType.PAYMENT_OUT_OF_RANGE
              is PaymentOutOfRangeGiftCard -> ToastDataType.PAYMENT_OUT_OF_RANGE_GIFT_CARD
              is TryAgain -> ToastDataType.TRY_AGAIN
              is SwipeStraight -> ToastDataType.SWIPE_STRAIGHT
            }))
  }

  override fun toString() = "WorkflowAction($name)@${hashCode()}"
}
