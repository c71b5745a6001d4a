/*
 * Runs card payment interactions one at a time, as a workflow that is either idle or handing
 * control to a child payment workflow. Callers push requests through startPaymentInteraction into
 * a shared subject, and render subscribes to that subject. While idle, a request starts a child
 * workflow only if the cached reader readiness allows it; otherwise a not-ready error is published
 * on the interaction. While a payment runs, new requests are rejected with a reason based on the
 * child's status, and the child's output returns the workflow to idle.
 */
package com.squareup.cdx.payment

import com.squareup.cardreaders.PaymentReadiness
import com.squareup.cardreaders.Readiness
import com.squareup.cardreaders.StateLogger
import com.squareup.cardreaders.StateLoggerFactory
import com.squareup.cdx.payment.PaymentInteractionEvent.FatalError.ErrorStartingPayment
import com.squareup.cdx.payment.PaymentState.Idle
import com.squareup.cdx.payment.PaymentState.InPayment
import com.squareup.cdx.payment.PaymentStatus.IDLE
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import kotlin.reflect.typeOf
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.timber.log.Timber

class PaymentWorkflow @Inject constructor(
  private val childWorkflowFactory: PaymentChildWorkflowFactory,
  loggerFactory: StateLoggerFactory
) : StatefulWorkflow<PaymentInput, PaymentState, Unit, PaymentStatus>() {
  /**
   * A BehaviorSubject replays its latest request to each new subscriber, so a request emitted
   * before render subscribes is still delivered.
   */
  private val requests: BehaviorSubject<RealPaymentInteraction> = BehaviorSubject.create()
  /**
   * Starts as not connected on all four readiness fields with no readers, so requests arriving
   * before the first readiness update are checked against this value.
   */
  private var readerState: ReaderPaymentReadinessState = ReaderPaymentReadinessState(
      combinedPaymentReadinessState = PaymentReadiness(
          Readiness.NotReady.NotConnected,
          Readiness.NotReady.NotConnected,
          Readiness.NotReady.NotConnected,
          Readiness.NotReady.NotConnected
      ),
      cardreaders = emptyList()
  )
  private val logger: StateLogger = loggerFactory.create("PaymentWorkflow")

  override fun initialState(
    input: PaymentInput,
    snapshot: Snapshot?
  ): PaymentState = Idle

  @OptIn(ExperimentalStdlibApi::class)
  override fun render(
    input: PaymentInput,
    state: PaymentState,
    context: RenderContext<PaymentState, Unit>
  ): PaymentStatus {
    logger.onRendered(state)

    context.runningWorker(
        worker = TypedWorker(
            typeOf<ReaderPaymentReadinessState>(),
            input.readerReadiness.toFlowable(BackpressureStrategy.BUFFER).asFlow()
        ),
    ) { readerReadiness: ReaderPaymentReadinessState ->
      readerState = readerReadiness
      // Only refreshes the cached field; the workflow state stays the same.
      noAction()
    }

    return when (state) {
      is Idle -> {
        context.runningWorker(
            worker = TypedWorker(
                typeOf<RealPaymentInteraction>(),
                requests.toFlowable(BackpressureStrategy.BUFFER).asFlow()
            )
        ) { interaction: RealPaymentInteraction ->
          Timber.d("interaction: $interaction")
          // Uses whatever readiness the readiness worker delivered last, not a fresh query.
          if (interaction.isReaderReady(readerState.combinedPaymentReadinessState)) {
            Timber.d("enter payment")
            enterState(
                InPayment(
                    childWorkflow =
                      childWorkflowFactory.create(interaction, input.readerReadiness)
                )
            )
          } else {
            Timber.d("no reader")
            interaction.publishEvent(ErrorStartingPayment(NotReadyReason.NO_READER))
            noAction()
          }
        }

        IDLE
      }

      is InPayment -> {
        val emvState = context.renderChild(
          child = state.childWorkflow,
          props = Unit
        ) {
            Timber.d("payment completed")
            // Any output from the child ends the payment, and in Idle the request worker accepts
            // new interactions again.
            enterState(Idle)
          }
        context.runningWorker(
            worker = TypedWorker(
                typeOf<RealPaymentInteraction>(),
                requests.toFlowable(BackpressureStrategy.BUFFER).asFlow()
            )
        ) { interaction: RealPaymentInteraction ->
          Timber.d("interaction but busy")
          // For example, if the child reports STALE_DIP, the new request fails with STALE_DIP; any
          // other status gives PAYMENT_IN_PROGRESS.
          val reason =
            if (emvState == PaymentStatus.STALE_DIP)
              NotReadyReason.STALE_DIP
            else
              NotReadyReason.PAYMENT_IN_PROGRESS
          interaction.publishEvent(ErrorStartingPayment(reason))
          noAction()
        }
        emvState
      }
    }
  }

  /**
   * Nothing is persisted, and initialState ignores the snapshot and starts in Idle.
   */
  override fun snapshotState(state: PaymentState) = Snapshot.EMPTY

  /**
   * Returns the interaction at once; its outcome arrives later through events published on it.
   */
  fun startPaymentInteraction(paymentInteraction: PaymentInteractionRequest): PaymentInteraction {
    Timber.d("startPaymentInteraction: $paymentInteraction")
    val interaction = RealPaymentInteraction(paymentInteraction)
    requests.onNext(interaction)
    return interaction
  }
}
