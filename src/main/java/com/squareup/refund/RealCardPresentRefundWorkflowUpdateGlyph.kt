/*
 * Workflow update step that swaps the glyph in the state about to be set and keeps every other
 * field. It reads updater.nextState, rebuilds the same state type with the new glyph plus the old
 * session and extra data, and writes it back. For example, RunningPayment(oldGlyph, session)
 * becomes RunningPayment(glyph, session). It must run after nextState holds one of the five
 * glyph-carrying states.
 */
package com.squareup.refund

import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.refund.RealCardPresentRefundWorkflow.State
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RequestingHardwarePin
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RequestingSoftwarePin
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RetryableError
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RunningPayment
import com.squareup.refund.RealCardPresentRefundWorkflow.State.WaitingForCardRemoval
import shadow.com.squareup.workflow.WorkflowAction.Updater

internal class RealCardPresentRefundWorkflowUpdateGlyph(private val glyph: Glyph) :
    (Updater<RealCardPresentRefundWorkflow.State, in CardPresentRefundResult>) -> Unit {
  override fun invoke(
      updater: Updater<RealCardPresentRefundWorkflow.State, in CardPresentRefundResult>,
  ) {
    // Each branch casts again because nextState is a mutable property of another object, and
    // Kotlin will not smart-cast it.
    updater.nextState = when (updater.nextState) {
      is State.RunningPayment -> {
        val runningPayment = (updater.nextState as State.RunningPayment)
        RunningPayment(glyph, runningPayment.paymentSession)
      }
      is State.RetryableError -> {
        val retryableError = (updater.nextState as State.RetryableError)
        // RetryableError also keeps its message resources, so the error text stays the same when
        // only the icon changes.
        RetryableError(glyph, retryableError.paymentSession, retryableError.messageResources)
      }
      is State.WaitingForCardRemoval -> {
        val waitingForCardRemoval = (updater.nextState as State.WaitingForCardRemoval)
        WaitingForCardRemoval(glyph, waitingForCardRemoval.paymentSession)
      }
      is State.RequestingSoftwarePin -> {
        val requestingSoftwarePin = (updater.nextState as State.RequestingSoftwarePin)
        // Here the request data comes before the glyph, an argument order unlike the other states.
        RequestingSoftwarePin(
            requestingSoftwarePin.pinRequestData, glyph, requestingSoftwarePin.paymentSession
        )
      }
      is State.RequestingHardwarePin -> {
        val requestingHardwarePin = (updater.nextState as State.RequestingHardwarePin)
        RequestingHardwarePin(
            requestingHardwarePin.secureTouchPinRequestData, glyph, requestingHardwarePin.paymentSession
        )
      }
    }
  }
}
