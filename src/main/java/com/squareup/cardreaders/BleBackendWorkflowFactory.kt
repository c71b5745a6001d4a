/*
 * Builds a BleBackendWorkflow for each reader connection. Every workflow reuses the state machine
 * and comms version this factory was given, and gets its own logger from the shared logger
 * factory, scoped to that reader and connection.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.ble.StateMachineV2

class BleBackendWorkflowFactory(
  private val stateMachine: StateMachineV2,
  private val commsVersion: ByteArray,
  private val loggerFactory: StateLoggerFactory
) : BackendFactory {
  override fun create(
    readerMessenger: SingleCardreaderMessenger,
    cardreaderConnectionId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier
  ): BleBackendWorkflow {
    // The logger is labelled with the workflow's name, the reader's identifier and the raw
    // connection id.
    val logger =
      loggerFactory.create(
          script = "BleBackendWorkflow",
          cardreaderIdentifier = cardreaderIdentifier,
          connectionId = cardreaderConnectionId.id
      )
    return BleBackendWorkflow(
        readerMessenger = readerMessenger,
        stateMachine = stateMachine,
        commsVersion = commsVersion,
        logger = logger
    )
  }
}
