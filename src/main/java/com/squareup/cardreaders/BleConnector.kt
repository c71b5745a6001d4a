/*
 * Drives one BLE card reader through checking bluetooth, waiting for a connection and being
 * connected, and emits CardreaderConnectionStatus outputs along the way. While checking, it waits
 * for bluetooth to be enabled, then creates a state machine, calls connect and moves to waiting.
 * The waiting state runs two workers over the same state machine events: one maps R12State values
 * to Searching or Connecting, and the other moves to Connected with a backend workflow or back to
 * checking on a disconnect. Both HasConnection states also run workers that disconnect the state
 * machine when the state is left or bluetooth is turned off.
 */
package com.squareup.cardreaders

import com.squareup.blescan.BluetoothStatusStream
import com.squareup.cardreader.ble.ConnectionState
import com.squareup.cardreader.ble.R12State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction.Companion.emitOutput
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.com.squareup.workflow.runningWorker
import shadow.timber.log.Timber

class BleConnector(
  private val cardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier,
  private val stateMachineFactory: StateMachineFactory,
  private val bluetoothStatusStream: BluetoothStatusStream,
  private val bleBackendWorkflowFactoryFactory: BleBackendWorkflowFactoryFactory,
  private val logger: StateLogger,
  private val bleStateLogger: StateLogger,
) :
  StatefulWorkflow<CardreaderIdentifier, State, CardreaderConnectionStatus,
    Unit>() {

  override fun initialState(
    input: CardreaderIdentifier,
    snapshot: Snapshot?,
  ): State {
    Timber.d("initialState")
    // firstTime set to true lets the first disabled reading emit Idle once; later disabled
    // readings change nothing.
    return State.CheckingBluetoothState(firstTime = true)
  }

  override fun render(
    input: CardreaderIdentifier,
    state: State,
    context: RenderContext<State, CardreaderConnectionStatus>
  ) {

    logger.onRendered(state)

    if (state is State.HasConnection) {
      // Runs for as long as a connection state is rendered and disconnects the state machine when it is left.
      context.runningWorker(object : Worker<Nothing> {
        override fun run(): Flow<Nothing> = flow {
          try {
            // The empty block never resumes, so the finally runs only when the worker is
            // cancelled.
            suspendCancellableCoroutine<Nothing> { }
          } finally {
            state.stateMachine.disconnect()
          }
        }
      })
      context.runningWorker(bluetoothStatusStream.isEnabled().asWorker()) { isEnabled ->
        if (!isEnabled) {
          state.stateMachine.disconnect()
        }
        // No state change happens here; leaving the connection states depends on the state worker
        // reporting Disconnected.
        noAction()
      }
    }

    if (state is State.CheckingBluetoothState) {
      // The key comes from the state, so checking states with different keys run separate workers.
      context.runningWorker(bluetoothStatusStream.isEnabled().asWorker(), key = state.workerKey) { isEnabled ->
        if (isEnabled) {
          val stateMachine =
            stateMachineFactory.create(cardreaderIdentifier = cardreaderIdentifier)
          // connect is called before entering the waiting state, and both workers built next read
          // the same stateMachine.events.
          stateMachine.connect()
          val newState = State.HasConnection.WaitingForConnection(
            stateMachine = stateMachine,
            stateWorker = ConnectionStateWorker(stateMachine.events),
            loggingStateWorker = LoggingStateWorker(stateMachine.events)
          )
          enterState(
            newState,
            CardreaderConnectionStatus.Disconnected.Searching
          )
        } else {
          if (state.firstTime) {
            // Example: if bluetooth is off at start, firstTime is true, so Idle is emitted and the
            // state becomes firstTime false. Further false readings then return noAction, so Idle
            // is not emitted again.
            enterState(State.CheckingBluetoothState(firstTime = false), CardreaderConnectionStatus.Disconnected.Idle)
          } else {
            noAction()
          }
        }
      }

    } else if (state is State.HasConnection.WaitingForConnection) {
      context.runningWorker(state.loggingStateWorker) { loggingState ->
        bleStateLogger.onRendered(loggingState)
        when (loggingState) {
          // Both of these reader states report Searching; any R12State not listed here emits
          // nothing.
          R12State.CREATED, R12State.WAITING_FOR_CONNECTION_TO_READER -> {
            emitOutput(CardreaderConnectionStatus.Disconnected.Searching)
          }

          R12State.WAITING_FOR_SERVICE_DISCOVERY -> {
            emitOutput(CardreaderConnectionStatus.Disconnected.Connecting)
          }

          else -> {
            noAction()
          }
        }
      }

      context.runningWorker(state.stateWorker) { connectionState ->
        Timber.d("connectionState: %s", connectionState)
        when (connectionState) {
          is ConnectionState.Connected -> {
            // Connected keeps the same state machine and stateWorker, but the logging worker is
            // not carried over.
            val newState = State.HasConnection.Connected(
              stateMachine = state.stateMachine,
              stateWorker = state.stateWorker
            )
            enterState(
              newState,
              CardreaderConnectionStatus.Connected(
                commsVersion = connectionState.commsVersion,
                backendWorkflow = bleBackendWorkflowFactoryFactory.create(
                  stateMachine = state.stateMachine,
                  commsVersion = connectionState.commsVersion
                )
              )
            )
          }

          is ConnectionState.Disconnected -> {
            // With firstTime false, a still-disabled bluetooth emits no second Idle, and an
            // enabled one creates a fresh state machine.
            enterState(
              State.CheckingBluetoothState(firstTime = false),
              CardreaderConnectionStatus.Disconnected.Idle
            )
          }

          else -> {
            noAction()
          }
        }
      }

    } else if (state is State.HasConnection.Connected) {
      context.runningWorker(state.stateWorker) { connectionState ->
        Timber.d("connectionState: %s", connectionState)
        when (connectionState) {
          is ConnectionState.Disconnected -> {
            enterState(
              State.CheckingBluetoothState(firstTime = false),
              CardreaderConnectionStatus.Disconnected.Idle
            )
          }

          else -> {
            noAction()
          }
        }
      }
    }
  }

  override fun snapshotState(state: State): Snapshot {
    // initialState ignores the snapshot, so nothing is saved, and a restore always starts again
    // from checking bluetooth.
    return Snapshot.EMPTY
  }
}
