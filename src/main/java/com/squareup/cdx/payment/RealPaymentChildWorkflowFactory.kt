package com.squareup.cdx.payment

import com.squareup.cardreaders.StateLoggerFactory
import com.squareup.cdx.payment.PaymentInteractionRequest.EmvPaymentInteraction
import com.squareup.cdx.payment.PaymentInteractionRequest.NameOffDipInteraction
import com.squareup.cdx.payment.PaymentInteractionRequest.TmnPaymentInteraction
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.squareup.workflow.Workflow

/**
 * [PaymentChildWorkflowFactory] which creates the appropriate Workflow
 * based on the payment interaction request type.
 *
 * If you're adding a Workflow, you'll want to put it here.
 */
class RealPaymentChildWorkflowFactory @Inject constructor(
  private val loggerFactory: StateLoggerFactory
) : PaymentChildWorkflowFactory {
  /**
   * Each call builds a new workflow with its own logger, and the readiness stream is passed
   * through unchanged.
   */
  override fun
      create(
    interaction: RealPaymentInteraction,
    cardreaders: Observable<ReaderPaymentReadinessState>
  ): Workflow<Unit, Unit, PaymentStatus> {
    // This when has no else branch, so the compiler requires a branch for every request type.
    // NameOffDipInteraction is matched by equality rather than by type.
    return when (interaction.request) {
      // Treat these two as equivalent.
      is EmvPaymentInteraction, NameOffDipInteraction -> EmvWorkflow(
          cardreaders = cardreaders, interaction = interaction,
          logger = loggerFactory.create("EmvWorkflow")
      )
      is TmnPaymentInteraction -> TODO()
    }
  }
}
