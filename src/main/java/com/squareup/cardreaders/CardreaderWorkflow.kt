/*
 * Drives one card reader from connection through LCR initialization to a connected state,
 * rendering a Cardreader value for each ReaderState. While waiting, a Connected output from the
 * connector child builds an LCR workflow and a per-connection messenger and moves to
 * InitializingReader. There, the LCR child's SmartReady or MagstripeReady output moves to the
 * matching initialized state. In both later states, any Disconnected status from the connector
 * returns to WaitingForConnection. For smart readers, commands published on the shared
 * outboundMessages relay are forwarded to the reader messenger by a worker, and readiness and
 * status children fill in the ConnectedSmartCardreader.
 */
package com.squareup.cardreaders

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.CardreaderMessenger
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreaders.ReaderState.InitializingReader
import com.squareup.cardreaders.ReaderState.ReaderInitialized
import com.squareup.cardreaders.ReaderState.ReaderInitialized.MagstripeReaderInitialized
import com.squareup.cardreaders.ReaderState.ReaderInitialized.SmartReaderInitialized
import com.squareup.cardreaders.ReaderState.WaitingForConnection
import io.reactivex.BackpressureStrategy
import kotlin.Unit
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.WorkflowAction.Companion.enterState
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.com.squareup.workflow.asWorker
import shadow.timber.log.Timber

/**
 * Shorthand for the render context type that the private render helpers take.
 */
private typealias ReaderContext = RenderContext<ReaderState, in Unit>

public class CardreaderWorkflow(
  private val connector: Workflow<CardreaderIdentifier, CardreaderConnectionStatus, Unit>,
  private val lcrFactory: LcrFactory,
  private val cardreaderInitParameters: CardreaderInitParameters,
  private val readinessWorkflowFactory: ReaderReadinessFactory,
  private val logger: StateLogger,
  private val cardreaderIdentifier: CardreaderIdentifier,
  private val readerMessenger: CardreaderMessenger
) : StatefulWorkflow<CardreaderInput, ReaderState, Unit, Cardreader>() {

  // Lives for the whole workflow instance and is exposed as paymentFeatureCommands. It is drained
  // only while the smart-reader worker runs, and a PublishRelay keeps nothing, so commands
  // published in any other state are not delivered.
  private val outboundMessages = PublishRelay.create<ReaderMessage.ReaderInput>()

  override fun initialState(
    input: CardreaderInput,
    snapshot: Snapshot?
  ): ReaderState {
    // The snapshot is ignored, because snapshotState always writes Snapshot.EMPTY.
    Timber.d("initialState")
    return WaitingForConnection(CardreaderConnectionStatus.Disconnected.Idle)
  }

  override fun render(
    input: CardreaderInput,
    state: ReaderState,
    context: RenderContext<ReaderState, in Unit>
  ): Cardreader {
    logger.onRendered(state)

    return when (state) {
      is WaitingForConnection ->
        renderWaitingForConnection(context, state, input)
      is InitializingReader ->
        renderInitializingReader(context, state, input)
      is ReaderInitialized ->
        renderReaderInitialized(state, context, input)
    }
  }

  private fun renderWaitingForConnection(
    context: ReaderContext,
    state: WaitingForConnection,
    input: CardreaderInput
  ): Cardreader {
    context.renderChild(connector, input.identifier, "") { cardreaderConnectionStatus ->
      if (cardreaderConnectionStatus is CardreaderConnectionStatus.Connected) {
        Timber.d("init LCR")
        // A fresh id is taken on every Connected status, so each reconnect gets its own id, its
        // own single-reader messenger and its own LCR workflow.
        val readerId = CardreaderConnectionId.getNextId(cardreaderIdentifier)
        val lcrReaderMessenger = readerMessenger.asSingleCardreaderMessenger(readerId)
        val cardreaderLcr =
          lcrFactory.create(
              readerId,
              cardreaderInitParameters,
              cardreaderConnectionStatus.backendWorkflow,
              cardreaderIdentifier,
              lcrReaderMessenger
            )
        enterState(
          InitializingReader(
              cardreaderLcr,
              lcrReaderMessenger,
              readerId
            )
        )
      } else {
        // Idle, Searching and Connecting are stored in the state so that the return below can
        // report them.
        enterState(WaitingForConnection(cardreaderConnectionStatus))
      }
    }

    // A Connected status here still renders as Connecting, since the reader only counts as
    // connected once the LCR reports ready.
    return when (state.connectionStatus) {
      CardreaderConnectionStatus.Disconnected.Idle -> Cardreader.Idle(input.identifier)
      CardreaderConnectionStatus.Disconnected.Searching -> Cardreader.Searching(input.identifier)
      CardreaderConnectionStatus.Disconnected.Connecting,
      is CardreaderConnectionStatus.Connected -> Cardreader.Connecting(input.identifier)
    }
  }

  private fun renderInitializingReader(
    context: ReaderContext,
    state: InitializingReader,
    input: CardreaderInput
  ): Cardreader {
    // During initialization only a disconnect matters; Connected or Connecting statuses leave the
    // state unchanged.
    context.renderChild(connector, input.identifier) { cardreaderConnectionStatus ->
      if (cardreaderConnectionStatus is CardreaderConnectionStatus.Disconnected) {
        enterState(WaitingForConnection(cardreaderConnectionStatus))
      } else noAction()
    }

    // LCR state machine
    context.renderChild(state.lcrFeatureWorkflow, input.identifier, "") { lcrOutput ->
      when (lcrOutput) {
        is LcrOutput.SmartReady ->
          enterState(
            SmartReaderInitialized(
                readerType = lcrOutput.readerType,
                features = lcrOutput.features,
                lcrFeatureWorkflow = state.lcrFeatureWorkflow,
                readinessWorkflow =
                  readinessWorkflowFactory.create(
                      state.readerMessenger,
                      lcrOutput.features,
                      lcrOutput.commsVersion,
                      state.readerMessenger.connectionId(),
                      cardreaderIdentifier
                    ),
                paymentFeatureMessages =
                  state.readerMessenger.responses
                    .ofType(ReaderMessage.ReaderOutput.PaymentFeatureOutput::class.java),
                readerMessenger = state.readerMessenger,
                readerStatusWorkflow = lcrOutput.readerStatusWorkflow,
                tamperState = lcrOutput.tamperState
              )
          )
        is LcrOutput.MagstripeReady -> {
          // Unlike the smart case, no messenger, readiness or status workflow is kept, so the
          // magstripe branch below runs no worker and no children beyond these two.
          enterState(
            MagstripeReaderInitialized(
                readerType = lcrOutput.readerType,
                features = lcrOutput.features,
                lcrFeatureWorkflow = state.lcrFeatureWorkflow
              )
          )
        }
        else -> noAction()
      }
    }

    // Initialization keeps reporting Connecting until the LCR child emits one of the ready
    // outputs.
    return Cardreader.Connecting(input.identifier)
  }

  private fun renderReaderInitialized(
    state: ReaderInitialized,
    context: ReaderContext,
    input: CardreaderInput
  ): Cardreader {
    // Disconnect handling matches the initializing state and drops back to waiting, which discards
    // the LCR and messenger.
    context.renderChild(connector, input.identifier, "") { cardreaderConnectionStatus ->
      if (cardreaderConnectionStatus is CardreaderConnectionStatus.Disconnected) {
        enterState(WaitingForConnection(cardreaderConnectionStatus))
      } else noAction()
    }

    // The LCR child must still be rendered, or the workflow runtime would stop it, but its later
    // outputs are ignored.
    context.renderChild(state.lcrFeatureWorkflow, input.identifier) {
      noAction()
    }

    return when (state) {
      is MagstripeReaderInitialized ->
        Cardreader.Connected.ConnectedMagstripe(input.identifier, state.readerType)
      is SmartReaderInitialized -> {
        // Forwards outbound messages to the reader messenger.
        context.runningWorker(
            outboundMessages.toFlowable(BackpressureStrategy.BUFFER).asFlow().asWorker(),
            "reader messages"
        ) { rm ->
          state.readerMessenger.send(rm)
          // Sending has no effect on state, so each relayed message is passed through without a
          // re-render change.
          noAction()
        }

        // The rendering of the readiness child becomes the readinessChecks value and is also the
        // source of the firmware update status.
        val ready = context.renderChild(
            state.readinessWorkflow, ReaderReadinessInput(state.readerType)
        ) {
          // At this level of workflow tree hierarchy, readiness checks just drop messages.
          noAction()
        }
        // For example, a FirmwareUpdateNotReady result yields its details, Ready yields its
        // firmwareUpdate field, and any other NotReady case yields NotUpdating.
        val firmwareUpdate =
          when (ready) {
            is Readiness.NotReady.FirmwareUpdateNotReady -> ready.details
            is Readiness.Ready -> ready.firmwareUpdate
            else -> FirmwareUpdateReadiness.NotUpdating
          }

        // The rendering of the status child supplies the live card presence and battery state.
        val status = context.renderChild(
            state.readerStatusWorkflow,
            ReaderStatusProp(
                readerType = state.readerType,
                features = state.features
            )
        ) { noAction() }

        ConnectedSmartCardreader(
            cardreaderDisplayInfo = input.identifier,
            readerType = state.readerType,
            paymentFeatureResponses = state.paymentFeatureMessages,
            paymentFeatureCommands = outboundMessages,
            readinessChecks = ready,
            supportedPaymentFeatures = state.features,
            applicationId = "",
            applicationVersionName = "",
            firmwareUpdateRequired = firmwareUpdate,
            cardPresence = status.cardPresence,
            batteryState = status.batteryState,
            tamperState = state.tamperState
          )
      }
    }
  }

  // Nothing is persisted, so a restored workflow starts again at WaitingForConnection with Idle.
  override fun snapshotState(state: ReaderState) = Snapshot.EMPTY
}

/**
 * Returns NotConnected when the condition is false and otherwise returns the receiver unchanged;
 * for example, Ready.readinessFor(false) gives NotConnected.
 */
private fun Readiness.readinessFor(condition: Boolean): Readiness {
  return if (!condition) {
    Readiness.NotReady.NotConnected
  } else {
    this
  }
}
