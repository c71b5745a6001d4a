/*
 * Builds the connection workflow for a card reader by choosing a connector that matches the
 * identifier's kind. BLE readers get a connector built from the state machine factory, the
 * Bluetooth status stream, a backend workflow factory and two loggers. Audio readers get one built
 * from the headset listener and the audio backend factory. Internal readers get a connector that
 * takes no arguments.
 */
package com.squareup.cardreaders

import com.squareup.blescan.BluetoothStatusStream
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.InternalCardreaderIdentifier
import com.squareup.wavpool.swipe.HeadsetConnectionListener
import javax.inject.Inject
import kotlin.Unit
import shadow.com.squareup.workflow.Workflow

class RealCardreaderConnectionFactory @Inject constructor(
  private val stateMachineFactory: StateMachineFactory,
  private val connectionListener: HeadsetConnectionListener,
  private val audioBackendWorkflowFactory: AudioBackendWorkflowFactory,
  private val bluetoothStatusStream: BluetoothStatusStream,
  private val loggerFactory: StateLoggerFactory
) : CardreaderConnectionFactory {

  override fun create(
    cardreaderIdentifier: CardreaderIdentifier
  ): Workflow<CardreaderIdentifier, CardreaderConnectionStatus, Unit> {
    // This `when` is used as an expression and has no else branch, so it must cover every
    // identifier kind; a new CardreaderIdentifier subtype will not compile until it gets a branch
    // here.
    return when (cardreaderIdentifier) {
      is BleCardreaderIdentifier -> BleConnector(
          cardreaderIdentifier,
          stateMachineFactory,
          bluetoothStatusStream,
          BleBackendWorkflowFactoryFactory(loggerFactory),
          loggerFactory.create("BleConnector", cardreaderIdentifier),
          loggerFactory.create("BleConnectionStateMachine", cardreaderIdentifier, logTransitions = false)
      )

      is InternalCardreaderIdentifier -> InternalConnector()

      is AudioCardreaderIdentifier -> AudioConnector(
          connectionListener,
          audioBackendWorkflowFactory,
          loggerFactory.create("AudioConnector", cardreaderIdentifier)
      )
    }
  }
}
