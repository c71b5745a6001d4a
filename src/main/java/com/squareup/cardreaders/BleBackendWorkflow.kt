/*
 * Connects one card reader's messenger to a BLE state machine in two stages. While Initializing,
 * it asks the reader side to set up its BLE backend with the comms version and waits for the
 * confirmation. It then moves to Initialized and reports Ready. From that point, incoming BLE data
 * and MTU values go to the messenger, and write, ack-vector and MTU requests from the messenger go
 * to the state machine.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderInput.BleBackendMessage.InitializeBleBackend
import com.squareup.cardreader.ReaderMessage.ReaderInput.BleBackendMessage.OnAckVectorReceived
import com.squareup.cardreader.ReaderMessage.ReaderInput.BleBackendMessage.OnDataReceived
import com.squareup.cardreader.ReaderMessage.ReaderInput.BleBackendMessage.OnMtuReceived
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures
import com.squareup.cardreader.ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateBleFeatures
import com.squareup.cardreader.ReaderMessage.ReaderOutput.BleBackendOutput.OnBleBackendInitialized
import com.squareup.cardreader.ReaderMessage.ReaderOutput.BleBackendOutput.ReadAckVector
import com.squareup.cardreader.ReaderMessage.ReaderOutput.BleBackendOutput.ReadMtu
import com.squareup.cardreader.ReaderMessage.ReaderOutput.BleBackendOutput.WriteToCharacteristic
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.ble.StateMachineV2
import com.squareup.cardreaders.BackendOutput.Ready
import com.squareup.cardreaders.BleBackendState.Initialized
import com.squareup.cardreaders.BleBackendState.Initializing
import io.reactivex.BackpressureStrategy.BUFFER
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.asWorker
import shadow.timber.log.Timber

/** Owns the BLE state machine. */
class BleBackendWorkflow(
  private val readerMessenger: SingleCardreaderMessenger,
  private val stateMachine: StateMachineV2,
  private val commsVersion: ByteArray,
  private val logger: StateLogger
) : StatefulWorkflow<Unit, BleBackendState, BackendOutput, Unit>(), BackendWorkflow {

  /**
   * Tells the caller to create the BLE-specific reader features for this backend.
   */
  override fun featureCreationMessage(): CreateFeatures = CreateBleFeatures

  /**
   * The snapshot is ignored and snapshotState saves nothing, so a restored workflow always starts
   * over from Initializing and sends the setup message again.
   */
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): BleBackendState = Initializing

  override fun render(
    props: Unit,
    state: BleBackendState,
    context: RenderContext<BleBackendState, BackendOutput>
  ) {
    // Runs on every render, so each state the workflow is rendered in reaches the logger.
    logger.onRendered(state)

    when (state) {
      Initializing -> context
          .runningWorker(
              readerMessenger.responses
                  .doAfterSubscribe {
                    // Sending only after subscribing means that an OnBleBackendInitialized reply
                    // arriving straight away is still seen by this worker. Sending first could let
                    // that reply go past before anything is listening.
                    readerMessenger.send(InitializeBleBackend(commsVersion))
                  }
                  .ofType(OnBleBackendInitialized::class.java)
                  .toFlowable(BUFFER)
                  .asFlow()
                  .asWorker()
          ) {
            Timber.d("initialized!")
            // Moves to Initialized and emits Ready to the parent. On the next render this worker
            // is no longer run and the routing workers start instead.
            WorkflowAction.enterState(Initialized, Ready)
          }

      Initialized -> routeMessagesToBackend(context)
    }
  }

  override fun snapshotState(state: BleBackendState) = Snapshot.EMPTY

  /* ktlint-disable max-line-length */
  private fun routeMessagesToBackend(context: RenderContext<BleBackendState, BackendOutput>) {
    // Toss each of these streams into its own worker.
    context.onWorkerNoop(
        stateMachine.events.data
            .toFlowable(BUFFER)
            .asFlow()
            .asWorker()
    ) { readerMessenger.send(OnDataReceived(it)) }

    context.onWorkerNoop(
        stateMachine.events.mtu
            .toFlowable(BUFFER)
            .asFlow()
            .asWorker()
    ) { readerMessenger.send(OnMtuReceived(it)) }

    // Passes the reader side's BLE requests to the state machine. Responses of any other type
    // match no branch of the when and are ignored.
    context.onWorkerNoop(
        readerMessenger.responses
            .toFlowable(BUFFER)
            .asFlow()
            .asWorker()
    ) {
      // An ack-vector read replies asynchronously: once the state machine yields the vector, it is
      // sent back as OnAckVectorReceived.
      when (it) {
        is WriteToCharacteristic -> {
          stateMachine.writeData(it.data)
        }
        is ReadAckVector -> stateMachine.readAckVector()
            .subscribe { ackVector -> readerMessenger.send(OnAckVectorReceived(ackVector)) }
        is ReadMtu -> stateMachine.readMtu()
      }
    }
  }
  /* ktlint-enable max-line-length */

  /**
   * Reacts to [worker]'s output, but does not emit an action, i.e. just side effects
   * the [handler] lambda
   */
  private fun <StateT, OutputT : Any, T> RenderContext<StateT, OutputT>.onWorkerNoop(
    worker: Worker<T>,
    key: String = "",
    handler: (T) -> Unit
  ) {
    // Each worker output runs the handler and then returns noAction, so the state stays as it is
    // and no output reaches the parent.
    runningWorker(worker, key) {
      handler(it)
      WorkflowAction.noAction()
    }
  }
}
