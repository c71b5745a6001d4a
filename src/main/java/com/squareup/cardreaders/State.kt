package com.squareup.cardreaders

import com.squareup.cardreader.ble.ConnectionState
import com.squareup.cardreader.ble.R12State
import com.squareup.cardreader.ble.StateMachineV2
import java.util.UUID
import shadow.com.squareup.workflow.Worker

/**
 * The state of our [Workflow].
 */
sealed class State {
  /** Checking the Bluetooth state; [workerKey] keys the checking worker. */
  data class CheckingBluetoothState(
    val firstTime: Boolean,
    val workerKey: String = UUID.randomUUID().toString()
  ) : State()

  /**
   * States that hold a [StateMachineV2] and a [Worker] reporting its [ConnectionState].
   */
  sealed class HasConnection : State() {
    /**
     * Updates may be null, so consumers must handle a null ConnectionState.
     */
    abstract val stateWorker: Worker<ConnectionState?>
    /**
     * Both WaitingForConnection and Connected supply this, so code holding a HasConnection can
     * reach the machine without checking which one it has.
     */
    abstract val stateMachine: StateMachineV2

    /**
     * CR has connection in progress, [stateWorker] provides updates.
     */
    data class WaitingForConnection(
      override val stateMachine: StateMachineV2,
      override val stateWorker: Worker<out ConnectionState?>,
      val loggingStateWorker: Worker<out R12State>
    ) : HasConnection()

    /**
     * CR connection is established.
     */
    data class Connected(
      override val stateMachine: StateMachineV2,
      override val stateWorker: Worker<out ConnectionState?>
    ) : HasConnection()
  }
}
