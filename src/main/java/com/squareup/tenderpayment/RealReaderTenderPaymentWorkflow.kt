/*
 * Builds the reader payment model by rendering a child reader-state workflow, following the pause
 * registrar's running flag, and, only while running, running a worker that awaits payment input
 * events and passes each one up as this workflow's output. The payment worker's key combines the
 * NFC flag and the session id, so a change to either stops the old worker and starts a new one.
 * The returned callback uses this by generating a new session id. State is never saved: the
 * snapshot is empty, and a restored workflow starts with a fresh id and isRunning false.
 */
package com.squareup.tenderpayment

import com.squareup.dagger.getValue
import com.squareup.pauses.PauseAndResumeRegistrar
import com.squareup.ui.main.errors.PaymentInputHandler
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.Flow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.asWorker

class RealReaderTenderPaymentWorkflow @Inject constructor(
  paymentInputHandlerProvider: Provider<PaymentInputHandler>,
  private val readerStateWorkflow: ReaderStateWorkflow,
  private val pauseAndResumeRegistrar: PauseAndResumeRegistrar,
  private val readerSessionIdGenerator: ReaderSessionIdGenerator
) : StatefulWorkflow<Unit, ReaderTenderPaymentState, PaymentInputHandlerOutput, ReaderPayment>(),
    ReaderTenderPaymentWorkflow {
  private val paymentInputHandler by paymentInputHandlerProvider
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ) = ReaderTenderPaymentState(
      readerSessionId = readerSessionIdGenerator.generate().toString(),
      isRunning = false
  )

  override fun snapshotState(state: ReaderTenderPaymentState): Snapshot = Snapshot.EMPTY

  override fun render(
    props: Unit,
    state: ReaderTenderPaymentState,
    context: RenderContext<ReaderTenderPaymentState, in PaymentInputHandlerOutput>
  ): ReaderPayment {
    // The child's outputs are handled by an empty action, so only its rendering is used.
    val readerState = context.renderChild(readerStateWorkflow, Unit) { action {} }
    context.runningWorker(
        pauseAndResumeRegistrar.isRunningState.asWorker(), PAUSE_REGISTRAR_WORKER_KEY
    ) {
      action {
        // Each value from the registrar replaces isRunning; a false stops the payment worker on
        // the next render.
        nextState = state.copy(isRunning = it)
      }
    }
    if (state.isRunning) {
      // For example, the key "ReaderState:true:abc" becomes "ReaderState:false:abc" when the NFC
      // flag turns off, so the worker restarts with the new flag.
      context.runningWorker(
          worker = PaymentInputWorker(paymentInputHandler, readerState.shouldEnabledNfcField),
          key = "ReaderState:${readerState.shouldEnabledNfcField}:${state.readerSessionId}"
      ) { output ->
        action {
          // Each payment event becomes this workflow's output to its parent.
          setOutput(output)
        }
      }
    }

    return ReaderPayment(
        readerState = readerState,
        callback = {
          // A new session id gives the payment input worker a new key, restarting it
          context.actionSink.send(action {
            nextState = state.copy(
                readerSessionId = readerSessionIdGenerator.generate().toString()
            )
          })
        }
    )
  }

  class PaymentInputWorker(
    private val paymentInputHandler: PaymentInputHandler,
    private val shouldEnableNfcField: Boolean
  ) : Worker<PaymentInputHandlerOutput> {
    override fun run(): Flow<PaymentInputHandlerOutput> =
      paymentInputHandler.awaitPaymentEvent(shouldEnableNfcField).asWorker().run()
  }

  companion object {
    /**
     * A fixed key keeps the same registrar worker running across renders instead of restarting it.
     */
    const val PAUSE_REGISTRAR_WORKER_KEY = "pause-registrar-key"
  }
}
