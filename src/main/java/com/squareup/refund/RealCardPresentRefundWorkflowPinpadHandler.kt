/*
 * Maps each pin pad dialog output to a workflow action during PIN entry. Digit, clear, skip and
 * submit are sent to the workflow's active card reader when one exists. Cancel and focus loss
 * restart the payment with the current glyph. The given state supplies the glyph and payment
 * session that carry forward.
 */
package com.squareup.refund

import com.squareup.pinpad.dialog.PinPadOutput
import com.squareup.pinpad.dialog.PinPadOutput.PinCanceled
import com.squareup.pinpad.dialog.PinPadOutput.PinCleared
import com.squareup.pinpad.dialog.PinPadOutput.PinDigitEntered
import com.squareup.pinpad.dialog.PinPadOutput.PinFocusLost
import com.squareup.pinpad.dialog.PinPadOutput.PinSkipped
import com.squareup.pinpad.dialog.PinPadOutput.PinSubmitted
import com.squareup.refund.RealCardPresentRefundWorkflow.State
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RunningPayment
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action

internal class RealCardPresentRefundWorkflowPinpadHandler(
  private val workflow: RealCardPresentRefundWorkflow,
  private val state: State
) : (PinPadOutput) -> WorkflowAction<State, CardPresentRefundResult> {
  override fun invoke(
    pinpadResult: PinPadOutput
  ): WorkflowAction<State, CardPresentRefundResult> {
    return when (pinpadResult) {
      is PinDigitEntered -> workflow.action {
        // With no active reader the digit is dropped and the state is left unchanged.
        workflow.activeCardReader.activeCardReader
            ?.onPinDigitEntered(pinpadResult.digit)
      }
      PinCleared -> workflow.action {
        workflow.activeCardReader.activeCardReader
            ?.onPinPadReset()
      }
      PinSubmitted -> workflow.action {
        workflow.activeCardReader.activeCardReader
            ?.submitPinBlock()
        // After a submit the workflow goes back to running the payment with the same glyph and
        // session, whether or not a reader took the PIN block.
        nextState = RunningPayment(state.glyph, state.paymentSession)
      }
      // Cancelling does not end the refund. Like focus loss, it hands off to
      // startOrRestartPayment.
      PinCanceled -> workflow.startOrRestartPayment(state.glyph)
      PinSkipped -> workflow.action {
        workflow.activeCardReader.activeCardReader
            ?.onPinBypass()
      }
      PinFocusLost -> workflow.startOrRestartPayment(state.glyph)
    }
  }
}
