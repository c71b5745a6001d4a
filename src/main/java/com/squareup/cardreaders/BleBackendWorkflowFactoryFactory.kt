/*
 * Combines a shared StateLoggerFactory with a given state machine and comms version to produce a
 * BleBackendWorkflowFactory.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ble.StateMachineV2

class BleBackendWorkflowFactoryFactory(
  private val loggerFactory: StateLoggerFactory
) {
  fun create(
    stateMachine: StateMachineV2,
    commsVersion: ByteArray
  ): BleBackendWorkflowFactory {
    return BleBackendWorkflowFactory(
        commsVersion = commsVersion,
        stateMachine = stateMachine,
        loggerFactory = loggerFactory
    )
  }
}
