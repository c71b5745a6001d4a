/*
 * Runs Bluetooth card reader pairing as a state machine. It starts a BLE scan, collects the
 * readers it finds, then either connects on its own or shows a selection screen, followed by a
 * progress, confirmation or failure dialog. Every render also runs a worker that watches Bluetooth
 * enablement and the resumed lifecycle. When either goes false, discovery is cancelled and the
 * parent is asked to restart the scan. Workers created in one render are stored in the next state
 * so that the following render subscribes to them. Actions either replace the state or emit a
 * PairingOutput and leave the state as it was.
 */
package com.squareup.cdx.blepairing

import com.squareup.blescan.BleOperationResult
import com.squareup.blescan.BluetoothStatusStream
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.CardreadersLifecycleListener
import com.squareup.cardreaders.PairingState
import com.squareup.cdx.blepairing.PairingWorkflowState.ChoosingReader
import com.squareup.cdx.blepairing.PairingWorkflowState.ConnectFailure
import com.squareup.cdx.blepairing.PairingWorkflowState.ConnectSuccessConfirmation
import com.squareup.cdx.blepairing.PairingWorkflowState.ConnectingReader
import com.squareup.cdx.blepairing.PairingWorkflowState.Scanning
import com.squareup.cdx.blepairing.PairingWorkflowState.StartingScan
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.thread.Computation
import com.squareup.util.rx2.Observables
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit.MILLISECONDS
import javax.inject.Inject
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen

/**
 * Manages how and when to pair a reader
 */
class PairingWorkflow @Inject constructor(
  private val cardreaders: Cardreaders,
  private val cardReaderMessages: CardReaderMessages,
  @Computation private val computationScheduler: Scheduler,
  private val bluetoothStatusStream: BluetoothStatusStream,
  private val cardreadersLifecycleListener: CardreadersLifecycleListener
) :
  StatefulWorkflow<PairingProps, PairingWorkflowState, PairingOutput, Map<PosLayering, Screen<*, *>>>() {

  /**
   * Variants that set nextState carry workers and reader data into the next render; PairingFailed,
   * PairingFinished and PairingHelpClicked only emit an output for the parent to act on.
   */
  sealed class Action : WorkflowAction<PairingWorkflowState, PairingOutput> {
    data class StartScanSuccess(
      val scannerWorker: Worker<List<BleCardreaderIdentifier>>
    ) : Action()

    data class ReadersDiscovered(val readers: List<BleCardreaderIdentifier>) : Action()

    /**
     * hasMultipleReaders later decides between finishing at once and asking the user to confirm an
     * automatically picked reader.
     */
    data class ReaderChosen(
      val connectingWorker: Worker<PairingState>,
      val bleCardreaderIdentifier: BleCardreaderIdentifier,
      val hasMultipleReaders: Boolean,
      val isShowingSelectReaderScreen: Boolean,
      val readers: List<BleCardreaderIdentifier>? = null
    ) : Action()

    data class ConnectReaderFailed(
      val bleCardreaderIdentifier: BleCardreaderIdentifier
    ) : Action()

    object PairingFinished : Action()

    data class ShowConfirmationScreen(
      val bleCardreaderIdentifier: BleCardreaderIdentifier
    ) : Action()

    object PairingHelpClicked : Action()
    /**
     * The flag is forwarded in RestartScan so the parent knows whether the next attempt should go
     * straight to manual reader selection.
     */
    data class PairingFailed(val shouldManuallySelectReader: Boolean) : Action()

    override fun apply(updater: Updater<PairingWorkflowState, PairingOutput>) {
      when (this) {
        is StartScanSuccess -> updater.nextState = Scanning(scannerWorker = scannerWorker)
        is ReadersDiscovered -> updater.nextState = ChoosingReader(readers)
        is ReaderChosen -> updater.nextState = ConnectingReader(
          connectingWorker = connectingWorker,
          bleCardreaderIdentifier = bleCardreaderIdentifier,
          hasMultipleReaders = hasMultipleReaders,
          isShowingSelectReaderScreen = isShowingSelectReaderScreen,
          readers = readers
        )

        is ShowConfirmationScreen -> updater.nextState =
          ConnectSuccessConfirmation(bleCardreaderIdentifier = bleCardreaderIdentifier)

        is ConnectReaderFailed -> updater.nextState =
          ConnectFailure(bleCardreaderIdentifier = bleCardreaderIdentifier)

        is PairingFailed -> updater.setOutput(PairingOutput.RestartScan(
          shouldManuallySelectReader = shouldManuallySelectReader
        ))

        PairingFinished -> updater.setOutput(PairingOutput.ClosePairingScreen)
        PairingHelpClicked -> updater.setOutput(PairingOutput.OpenPairingHelpScreen)
      }
    }
  }

  /**
   * Because snapshotState saves nothing, a restored workflow always starts from a fresh scan.
   */
  override fun initialState(
    props: PairingProps,
    snapshot: Snapshot?
  ) =
    StartingScan

  override fun render(
    props: PairingProps,
    state: PairingWorkflowState,
    context: RenderContext<PairingWorkflowState, PairingOutput>
  ): Map<PosLayering, Screen<*, *>> {

    // ensure BT is on and we are in resumed before doing anything
    val interactionAvailabilityStream =
      Observables.combineLatest(
        bluetoothStatusStream.isEnabled(),
        cardreadersLifecycleListener.isResumed()
      )

    // combineLatest emits only after both sources have emitted, and again on every later change
    // from either. Bluetooth off or not resumed, in any state, cancels discovery and restarts
    // using the caller's selection preference.
    context.runningWorker(
      interactionAvailabilityStream.toFlowable(BackpressureStrategy.BUFFER).asFlow().asWorker()
    ) { (isBtEnabled, isResumed) ->
      if (!isBtEnabled || !isResumed) {
        cardreaders.cancelBleDiscovery()
        Action.PairingFailed(shouldManuallySelectReader = props.shouldManuallySelectReaders)
      } else {
        WorkflowAction.noAction()
      }
    }

    return when (state) {
      is StartingScan -> {
        // A failed start of discovery restarts with manual selection requested.
        context.runningWorker(
          Worker.from { cardreaders.discoverBleCardreaders(SCAN_TIMEOUT) }
        ) { result ->
          when (result) {
            is BleOperationResult.Success -> {
              // Empty lists are dropped, and a list of the same size as the previous one is
              // dropped too. For example, [A], [B], [A,B] passes [A] then [A,B]. Debounce keeps
              // only a list followed by 500 ms of quiet. After the source completes, the empty
              // TIMEOUT_RESULT is appended, so an empty list can only mean the scan ended.
              val readersFlow = result.results
                .filter { it.isNotEmpty() }
                .distinctUntilChanged { a, b -> a.size == b.size }
                .debounce(DISCOVERY_DEBOUNCE.toLong(), MILLISECONDS, computationScheduler)
                .concatWith(Observable.just(TIMEOUT_RESULT)) // indicate scan was finished

              Action.StartScanSuccess(
                scannerWorker = readersFlow.toFlowable(BackpressureStrategy.BUFFER).asFlow().asWorker()
              )
            }

            is BleOperationResult.Failed -> {
              Action.PairingFailed(shouldManuallySelectReader = true)
            }
          }
        }
        startPairingScreen(context).toPosLayer(PosLayering.BODY)
      }

      is Scanning -> {
        // Discovery is cancelled on either outcome. The first debounced list moves to
        // ChoosingReader, while the end-of-scan marker restarts without forcing manual selection.
        context.runningWorker(state.scannerWorker) { readers ->
          if (readers == TIMEOUT_RESULT) {
            cardreaders.cancelBleDiscovery()
            Action.PairingFailed(shouldManuallySelectReader = false)
          } else {
            cardreaders.cancelBleDiscovery()
            Action.ReadersDiscovered(readers = readers)
          }
        }
        startPairingScreen(context).toPosLayer(PosLayering.BODY)
      }

      is ChoosingReader -> {
        // One reader, or several readers without manual selection, connects to the first in the
        // list. For example, three readers with shouldManuallySelectReaders true show the
        // selection screen instead.
        if (state.readers.size == 1 ||
          (state.readers.size > 1 && !props.shouldManuallySelectReaders)
        ) {
          val readerIdentifierToPair = state.readers.first()

          context.runningWorker(
            Worker.from { cardreaders.connect(readerIdentifierToPair) }
          ) { result ->
            handleConnectReaderResult(
              result = result,
              reader = readerIdentifierToPair,
              readers = state.readers
            )
          }

          startPairingScreen(context).toPosLayer(PosLayering.BODY)
        } else {
          // Choosing a reader calls connect directly inside the click callback and sends the
          // resulting action; the second callback restarts with manual selection.
          PairingScreen(
            PairingScreen.Content.SelectReaderContent(
              state.readers,
              { reader ->
                val result = cardreaders.connect(reader)

                context.actionSink.send(
                  handleConnectReaderResult(result, reader, state.readers)
                )
              },
              { context.actionSink.send(Action.PairingFailed(shouldManuallySelectReader = true)) },
              { context.actionSink.send(Action.PairingHelpClicked) }
            )
          ).asLegacyScreen().toPosLayer(PosLayering.BODY)
        }
      }

      is ConnectingReader -> {
        // Intermediate Connecting updates are ignored, and an Error moves to the failure dialog
        // for the same reader.
        context.runningWorker(state.connectingWorker) {
          when (it) {
            is PairingState.Connected -> {
              // Confirmation is asked only when this workflow picked one reader out of several by
              // itself; a user choice or a lone reader finishes immediately.
              if (props.shouldManuallySelectReaders || !state.hasMultipleReaders) {
                Action.PairingFinished
              } else {
                Action.ShowConfirmationScreen(bleCardreaderIdentifier = state.bleCardreaderIdentifier)
              }
            }
            is PairingState.Connecting -> {
              WorkflowAction.noAction()
            }
            is PairingState.Error -> {
              Action.ConnectReaderFailed(bleCardreaderIdentifier = state.bleCardreaderIdentifier)
            }
          }
        }
        // The start pairing screen stays as the base while the progress spinner is stacked above
        // it.
        PosLayering.dialogStack(
          startPairingScreen(context),
          null,
          null,
          ProgressSpinner(
            cardReaderMessages.getProgressTitle(state.bleCardreaderIdentifier)
          ).asLegacyScreen()
        )
      }

      is ConnectSuccessConfirmation -> {
        // The start pairing screen stays underneath while the user accepts or rejects the
        // automatically chosen reader.
        PosLayering.dialogStack(
          startPairingScreen(context),
          null,
          null,
          ConnectConfirmationScreen(
            cardReaderMessages.getConfirmationTitle(state.bleCardreaderIdentifier),
            cardReaderMessages.getConfirmationContent(state.bleCardreaderIdentifier),
            { context.actionSink.send(Action.PairingFinished) },
            {
              // Rejecting the chosen reader forgets it before restarting, and manual selection is
              // requested so the user can pick a different one.
              cardreaders.forget(state.bleCardreaderIdentifier)
              context.actionSink.send(
                Action.PairingFailed(
                  shouldManuallySelectReader = true
                )
              )
            }
          ).asLegacyScreen()
        )
      }

      is ConnectFailure -> {
        // Try again restarts the scan with manual selection rather than retrying the same reader.
        PosLayering.dialogStack(
          startPairingScreen(context),
          null,
          null,
          ConnectFailureScreen(
            cardReaderMessages.getPairingFailureMessage(state.bleCardreaderIdentifier),
            onTryAgain = { context.actionSink.send(Action.PairingFailed(shouldManuallySelectReader = true)) }
          ).asLegacyScreen()
        )
      }
    }
  }

  /**
   * Back restarts the scan without forcing manual selection; help is passed to the parent as an
   * output.
   */
  private fun startPairingScreen(
    context: RenderContext<PairingWorkflowState, PairingOutput>
  ) =
    PairingScreen(
      PairingScreen.Content.StartPairingContent(
        onBackClicked = { context.actionSink.send(Action.PairingFailed(shouldManuallySelectReader = false)) },
        onPairingHelpClicked = { context.actionSink.send(Action.PairingHelpClicked) }
      )
    ).asLegacyScreen()

  /**
   * No state is persisted, so workers and discovered readers are not restored.
   */
  override fun snapshotState(state: PairingWorkflowState) = Snapshot.EMPTY

  /**
   * On success, the connection state stream becomes the worker that the ConnectingReader state
   * runs. For example, readers of size 2 gives hasMultipleReaders true. A failed connect restarts
   * with manual selection.
   */
  private fun handleConnectReaderResult(
    result: BleOperationResult<Observable<PairingState>>,
    reader: BleCardreaderIdentifier,
    readers: List<BleCardreaderIdentifier>
  ): WorkflowAction<PairingWorkflowState, PairingOutput> = when (result) {
    is BleOperationResult.Success -> Action.ReaderChosen(
      connectingWorker = result.results.toFlowable(BackpressureStrategy.BUFFER).asFlow().asWorker(),
      bleCardreaderIdentifier = reader,
      hasMultipleReaders = readers.size > 1,
      isShowingSelectReaderScreen = false,
      readers = readers
    )
    is BleOperationResult.Failed -> Action.PairingFailed(
      shouldManuallySelectReader = true
    )
  }

  /**
   * DISCOVERY_DEBOUNCE is in milliseconds, and SCAN_TIMEOUT is passed unchanged to
   * discoverBleCardreaders. TIMEOUT_RESULT is the empty end-of-scan marker. The Scanning branch
   * compares it with == (structural list equality), which is reliable only because real empty
   * lists are filtered out.
   */
  companion object {
    private const val DISCOVERY_DEBOUNCE = 500
    private val TIMEOUT_RESULT = arrayListOf<BleCardreaderIdentifier>()
    private const val SCAN_TIMEOUT = 12_000
  }
}
