/*
 * Runs reader pairing as a three-state workflow. It waits until Bluetooth is enabled and the card
 * reader lifecycle is resumed, then renders a child pairing workflow keyed by a freshly generated
 * id, and it can switch to a help screen. Child outputs become actions: close emits Finished, help
 * cancels BLE discovery and shows help, and restart returns to waiting. A lifecycle worker cancels
 * BLE discovery when the workflow stops running. Snapshots are empty, so a restored workflow
 * starts over from waiting.
 */
package com.squareup.cdx.blepairing

import android.content.Context
import com.squareup.blescan.BluetoothStatusStream
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.CardreadersLifecycleListener
import com.squareup.cdx.blepairing.PairingOutput.ClosePairingScreen
import com.squareup.cdx.blepairing.PairingOutput.OpenPairingHelpScreen
import com.squareup.cdx.blepairing.PairingOutput.RestartScan
import com.squareup.cdx.blepairing.PairingScreen.Content.StartPairingContent
import com.squareup.cdx.blepairing.PairingStarterOutput.Finished
import com.squareup.cdx.blepairing.PairingStarterOutput.PairingHelp
import com.squareup.cdx.blepairing.PairingStarterState.Pairing
import com.squareup.cdx.blepairing.PairingStarterState.ShowingHelpScreen
import com.squareup.cdx.blepairing.PairingStarterState.WaitingToStartPairing
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.sdk.reader.api.R
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.util.BrowserLauncher
import com.squareup.util.Unique
import com.squareup.util.rx2.Observables
import io.reactivex.BackpressureStrategy
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.runningWorker
import javax.inject.Inject

class RealPairingStarterWorkflow @Inject constructor(
  private val pairingWorkflow: PairingWorkflow,
  private val cardreaders: Cardreaders,
  private val unique: Unique,
  private val bluetoothStatusStream: BluetoothStatusStream,
  private val cardreadersLifecycleListener: CardreadersLifecycleListener,
  private val browserLauncher: BrowserLauncher,
  private val movieLauncher: MovieLauncher,
  private val accountStatusSettings: AccountStatusSettings
) : StatefulWorkflow<Unit, PairingStarterState, PairingStarterOutput, Map<PosLayering, Screen<*, *>>>(),
  PairingStarterWorkflow {

  sealed class Action : WorkflowAction<PairingStarterState, PairingStarterOutput> {
    /**
     * The generated id keys the child workflow, so each start (initial, retry from help, or after
     * a restart) renders a fresh child instead of resuming the previous one.
     */
    data class StartNewPairing(
      val newUniqueWorkerId: String,
      val shouldManuallySelectReader: Boolean
    ) : Action()

    data class PairingFailed(val shouldManuallySelectReader: Boolean) : Action()
    object CloseScreen : Action()
    data class ShowHelpScreen(val shouldManuallySelectReader: Boolean) : Action()

    override fun WorkflowAction.Updater<PairingStarterState, in PairingStarterOutput>.apply() {
      when (this@Action) {
        is StartNewPairing -> nextState = Pairing(
          pairingWorkflowUuid = newUniqueWorkerId,
          shouldManuallySelectReader = shouldManuallySelectReader
        )
        is PairingFailed -> nextState = WaitingToStartPairing(shouldManuallySelectReader)
        // Leaves state unchanged and only emits Finished, so the parent decides what happens next.
        CloseScreen -> setOutput(Finished)
        is ShowHelpScreen -> nextState = ShowingHelpScreen(shouldManuallySelectReader)
      }
    }
  }

  /**
   * The snapshot is ignored, and manual reader selection starts off.
   */
  override fun initialState(props: Unit, snapshot: Snapshot?) =
    WaitingToStartPairing(shouldManuallySelectReader = false)

  // Cancels BLE discovery once this workflow stops running.
  private val teardownWorker = object : LifecycleWorker() {
    override fun onStopped() {
      cardreaders.cancelBleDiscovery()
    }
  }

  override fun render(
    props: Unit,
    state: PairingStarterState,
    context: RenderContext<PairingStarterState, in PairingStarterOutput>
  ): Map<PosLayering, Screen<*, *>> {

    // Requested in every state, so this single worker keeps running across state changes, and
    // onStopped fires only when the whole workflow stops.
    context.runningWorker(teardownWorker)

    return when (state) {
      is WaitingToStartPairing -> {
        // combineLatest emits once both streams have produced a value, then again on every change
        // of either. The BUFFER strategy is needed for the conversion to a Flowable and Flow.
        val flowable = Observables.combineLatest(
          bluetoothStatusStream.isEnabled(),
          cardreadersLifecycleListener.isResumed()
        ).toFlowable(BackpressureStrategy.BUFFER)
        // Example: (true, false) gives noAction. When resume flips to true, (true, true) starts
        // pairing and leaves this state, which stops the worker.
        context.runningWorker(flowable.asFlow().asWorker()) { (isBTEnabled, isResumed) ->
          if (isBTEnabled && isResumed) {
            Action.StartNewPairing(unique.generate(), state.shouldManuallySelectReader)
          } else {
            WorkflowAction.noAction()
          }
        }

        // Help here emits PairingHelp straight to the parent without a state change. Help
        // requested by the child instead moves to ShowingHelpScreen.
        PairingScreen(
          StartPairingContent(
            { context.actionSink.send(Action.CloseScreen) },
            { context.actionSink.send(action { setOutput(PairingHelp) }) }
          )
        ).asLegacyScreen().toPosLayer(PosLayering.BODY)
      }

      is Pairing -> {
        // The uuid is the render key, and a new uuid replaces any running child.
        context.renderChild(
          pairingWorkflow,
          PairingProps(shouldManuallySelectReader = state.shouldManuallySelectReader),
          state.pairingWorkflowUuid
        ) { output: PairingOutput ->
          when (output) {
            ClosePairingScreen -> Action.CloseScreen
            OpenPairingHelpScreen -> {
              // Discovery must be cancelled explicitly, because the teardown worker keeps running
              // while the help screen shows.
              cardreaders.cancelBleDiscovery()
              Action.ShowHelpScreen(state.shouldManuallySelectReader)
            }
            is RestartScan -> Action.PairingFailed(output.shouldManuallySelectReader)
          }
        }
      }

      is ShowingHelpScreen -> {
        // Shown on the CARD layer. The callbacks play the getting-started video, open the
        // compatibility URL, open the fallback help URL, and retry pairing.
        PairingHelpScreen(
          { context: Context ->
            movieLauncher.launchYouTubeMovie(
              accountStatusSettings.videoUrlSettings.r12GettingStartedVideoYoutubeId,
              context
            )
          },
          {
            browserLauncher.launchBrowser(R.string.check_compatibility_url)
          },
          {
            browserLauncher.launchBrowser(R.string.pairing_fallback_help_url)
          },
          {
            // Retry returns to Pairing with a new id and keeps the current manual-selection flag.
            context.actionSink.send(
              Action.StartNewPairing(
                unique.generate(),
                state.shouldManuallySelectReader
              )
            )
          }
        ).asLegacyScreen().toPosLayer(PosLayering.CARD)
      }
    }
  }

  /**
   * Nothing is saved, which matches initialState ignoring the snapshot.
   */
  override fun snapshotState(state: PairingStarterState): Snapshot = Snapshot.EMPTY
}
