/*
 * Runs a Mortar scope and a Flow backstack as one workflow node, and renders the Flow history
 * through a child root workflow. initialState builds a child scope holding a Flow runner that sits
 * at WaitForBootstrap, and the node stays Initializing until two things arrive in either order:
 * the container's ready callback and the first master-detail value from the device screen size.
 * startRunning then swaps in the real history and starts the runner. While Running, each history
 * from the runner is sorted into layers, the scopes of layer tops are marked current, and the
 * layer lists feed the root workflow. The scope is destroyed when the node stops.
 */
package com.squareup.container.inversion

import com.squareup.container.BootstrapTreeKey
import com.squareup.container.CalculatedKey
import com.squareup.container.Command
import com.squareup.container.ContainerBackgroundsProvider
import com.squareup.container.ContainerBackgroundsService
import com.squareup.container.ContainerTreeKey
import com.squareup.container.MortarScopeContainer
import com.squareup.container.RedirectStep
import com.squareup.container.WaitForBootstrap
import com.squareup.container.addDeviceToScope
import com.squareup.container.process
import com.squareup.container.toHistory
import com.squareup.container.toSnapshot
import com.squareup.container.layer.CardOverSheetScreen
import com.squareup.container.layer.CardScreen
import com.squareup.container.layer.DialogCardScreen
import com.squareup.container.layer.DialogScreen
import com.squareup.container.layer.FullSheet
import com.squareup.container.layer.Master
import com.squareup.container.layer.WorkflowDialogScreen
import com.squareup.container.layer.WorkflowMaster
import com.squareup.util.Device
import com.squareup.util.Objects
import io.reactivex.BackpressureStrategy
import kotlinx.coroutines.reactive.asFlow
import kotlin.LazyThreadSafetyMode.NONE
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.renderChild
import shadow.com.squareup.workflow.runningWorker
import shadow.flow.Direction
import shadow.flow.Flow
import shadow.flow.History
import shadow.flow.Processor
import shadow.mortar.MortarScope
import shadow.mortar.Scoped
import shadow.timber.log.Timber

/**
 * Both builder lambdas are handed the workflow scope, so they can resolve services that
 * initialState registered in it.
 */
public class MortarAndFlowWorkflow(
  private val initialHistory: History,
  private val device: Device,
  private val containerBackgrounds: ContainerBackgroundsProvider,
  private val parentScope: MortarScope,
  private val buildRootWorkflow: (MortarScope) -> Workflow<LegacyScreens, Nothing, Any>,
  private val buildPipeline: (MortarScope) -> List<RedirectStep>
) : StatefulWorkflow<Unit, MortarAndFlowWorkflow.State, Any, MortarAndFlowRendering>() {

  /** Creates the workflow with an initial history of just [initialScreen]. */
  public constructor(
    initialScreen: ContainerTreeKey,
    device: Device,
    containerBackgrounds: ContainerBackgroundsProvider,
    parentScope: MortarScope,
    buildRootWorkflow: (MortarScope) -> Workflow<LegacyScreens, Nothing, Any>,
    buildPipeline: (MortarScope) -> List<RedirectStep>
  ) : this(History.single(initialScreen), device, containerBackgrounds, parentScope, buildRootWorkflow, buildPipeline)

  /**
   * Looked up by name without synchronization on first use; every use comes after initialState has
   * built a child under this name.
   */
  private val workflowScope by lazy(NONE) {
    parentScope.findChild(WORKFLOW_SCOPE_NAME)
  }

  /**
   * Run from every render pass, so it lives as long as this node does, and its onStopped destroys
   * the scope once the node goes away.
   */
  private val destroyScopeOnCancel = object : LifecycleWorker() {
    override fun onStopped() {
      Timber.d("Destroying workflow scope %s", workflowScope.name)
      workflowScope.destroy()
    }
  }

  /**
   * Each screen size emission becomes a master-detail flag; the BUFFER strategy keeps every
   * emission for onConfigChange.
   */
  private val overviewDetailWorker: Worker<Boolean> = device.screenSize
      .map { it.isMasterDetail }
      .toFlowable(BackpressureStrategy.BUFFER)
      .asFlow()
      .asWorker()

  /**
   * Builds the workflow scope, filling it with the flow runner and container services,
   * around a [Flow] that starts out at [WaitForBootstrap].
   */
  override fun initialState(
    props: Unit,
    snapshot: Snapshot?
  ): State {
    // The processor needs the workflow scope, which is only built after the flow,
    // so it reads it when a traversal is processed.
    var workflowScope: MortarScope? = null
    // The pipeline is rebuilt for each traversal; the `!!` relies on workflowScope being assigned
    // further down before any traversal is processed.
    val processor = Processor { buildPipeline(workflowScope!!).process(it) }
    val flow = Flow(History.single(WaitForBootstrap), processor)

    Timber.d("Building workflow scope %s", WORKFLOW_SCOPE_NAME)
    // Registering the flow runner here is what lets getFlowRunner find it later through the scope.
    val builder = parentScope.buildChild()
        .withFlowRunner(flow)
    addDeviceToScope(builder, device)
    ContainerBackgroundsService.addToScope(builder, containerBackgrounds)
    // From this point the processor's captured variable is non-null.
    workflowScope = builder.build(WORKFLOW_SCOPE_NAME)

    // The history to show once running is derived from the snapshot through toHistory, given
    // initialHistory.
    return State.Initializing(snapshot.toHistory(initialHistory))
  }

  override fun render(
    props: Unit,
    state: State,
    context: RenderContext<State, in Any>
  ): MortarAndFlowRendering {
    // Take responsibility for destroying the workflow scope if this node gets cancelled.
    context.runningWorker(destroyScopeOnCancel)

    // Take care of handling responsive layout config changes.
    context.runningWorker(overviewDetailWorker, "overviewDetail", ::onConfigChange)

    // Initializing hands out the scope and a readiness callback; Running renders the root workflow
    // with the current layers.
    return when (state) {
      is State.Initializing ->
        // As long as we're initializing, just immediately hand out the created scope,
        // and wait to be told that the container is ready.
        MortarAndFlowRendering.WorkflowScopeCreated(workflowScope) { scoped ->
          context.actionSink.send(onContainerReady(scoped))
        }

      is State.Running -> {
        // Ensure we process history updates while we're running.
        context.runningWorker(
          getFlowRunner(workflowScope).nextHistory
              .toFlowable(BackpressureStrategy.BUFFER)
              .asFlow()
              .asWorker()
        ) { newHistory -> onHistoryUpdate(newHistory) }

        // Compute screen key lists, to be passed to the root workflow.
        val legacyScreens = buildLegacyScreens(state)

        // Render the root workflow, passing it those lists.
        val workflowOutput = context.renderChild(state.rootWorkflow, legacyScreens)

        // Pass the resulting screen workflow rendering up to mortar to be shown.
        MortarAndFlowRendering.ShowScreen(workflowScope, workflowOutput)
      }
    }
  }

  /**
   * Every key in the five stacked layers is passed on, but only the top dialog card and top dialog
   * are, each null when its layer is empty.
   */
  private fun buildLegacyScreens(state: State.Running): LegacyScreens =
      LegacyScreens(
          overviews = state.overviews.map { MortarLayoutScreen(it) },
          unannotated = state.unannotated.map { MortarLayoutScreen(it) },
          innerCards = state.innerCards.map { MortarLayoutScreen(it) },
          sheets = state.sheets.map { MortarLayoutScreen(it) },
          outerCards = state.outerCards.map { MortarLayoutScreen(it) },
          topDialogCard = state.dialogCards.lastOrNull()?.let { MortarDialogScreen(it) },
          topDialog = state.dialogs.lastOrNull()?.let { MortarDialogScreen(it) }
      )

  /**
   * For Running, copy reruns the layer sorting in State.Running's init, so a change here moves
   * Master keys between overviews and unannotated.
   */
  private fun onConfigChange(isOverviewDetail: Boolean) = action("onConfigChange") {
    nextState = when (val state = nextState) {
      is State.Running -> state.copy(isOverviewDetail = isOverviewDetail)
      is State.Initializing -> {
        // The container was already ready, so this first config value was the last missing input
        // and the node starts running.
        if (state.isContainerReady) {
          startRunning(state.initialHistory, isOverviewDetail, state.scoped)
        } else {
          state.copy(isOverviewDetail = isOverviewDetail)
        }
      }
    }
  }

  /**
   * Expects the Initializing state; the cast throws for any other state.
   */
  private fun onContainerReady(scopedServices: Scoped?) = action("onContainerReady") {
    val state = nextState as State.Initializing
    val isOverviewDetail = state.isOverviewDetail

    // With no config value yet, the readiness and scoped services are kept until onConfigChange
    // supplies it.
    nextState = if (isOverviewDetail == null) {
      // We can safely keep waiting for config change.
      state.copy(isContainerReady = true, scoped = scopedServices)
    } else {
      // Ready and config ready, leggo.
      startRunning(state.initialHistory, isOverviewDetail, scopedServices)
    }
  }

  private fun startRunning(
    initialHistory: History,
    isOverviewDetail: Boolean,
    scopedServices: Scoped?
  ): State.Running {
    val flowRunner = getFlowRunner(workflowScope)
    val flow = flowRunner.flow
    val rootWorkflow = buildRootWorkflow(workflowScope)

    // Optional scoped services are registered into the workflow scope before the history is
    // replaced.
    if (scopedServices != null) workflowScope.register(scopedServices)
    // Built from the flow's current bootstrap history, so every layer starts empty (bootstrap keys
    // are filtered out) until the runner emits the replaced history.
    val nextState = State.Running(rootWorkflow, isOverviewDetail, flow.history)

    // Replace the bootstrap history with the initial history.
    flow.set(CalculatedKey("MortarAndFlowWorkflow.startRunning") {
      // REPLACE swaps the whole bootstrap stack for initialHistory in one command.
      Command.setHistory(initialHistory, Direction.REPLACE)
    })
    flowRunner.start()

    return nextState
  }

  /**
   * Expects Running; the runner's history worker is only started by render in that state.
   */
  private fun onHistoryUpdate(history: History) = action("onHistoryUpdate") {
    val state = nextState as State.Running

    // Ignore updates while a bootstrap key is still on top of the history.
    val top = history.top<Any>()
    // Returning early leaves nextState unchanged, so bootstrap frames never reach the layers.
    if (top is WaitForBootstrap || top is BootstrapTreeKey) return@action

    val newState = state.copy(history = history)

    // requireScope is used because a visible key's scope must already exist.
    newState.visible.forEach { key ->
      MortarScopeContainer.setCurrentScreen(MortarScopeContainer.requireScope(workflowScope, key), true)
    }

    // Keys that left the history plus keys still present but covered. Example: old everything [A,
    // B(card)], new [A] gives invisible [B]; removed keys whose scope is already gone are skipped
    // by findScope.
    val invisible = (state.everything - newState.everything) + newState.hidden
    invisible.forEach { key ->
      MortarScopeContainer.findScope(workflowScope, key)?.let { scope ->
        MortarScopeContainer.setCurrentScreen(scope, false)
      }
    }

    // State is replaced only after scope visibility has been updated.
    nextState = newState
  }

  /**
   * While Initializing the pending history is saved, so a restore still shows it rather than the
   * bootstrap frame.
   */
  override fun snapshotState(state: State): Snapshot = when (state) {
    is State.Initializing -> state.initialHistory.toSnapshot()
    is State.Running -> state.history.toSnapshot()
  }

  public sealed class State {
    /**
     * Entry state / state used when [initialState] returns.
     */
    public data class Initializing(
      val initialHistory: History,
      val isContainerReady: Boolean = false,
      val isOverviewDetail: Boolean? = null,
      val scoped: Scoped? = null
    ) : State()

    /**
     * In this state, the [MortarAndFlowWorkflow] is running its [rootWorkflow], with the
     * keys of [history] sorted into layers.
     */
    public data class Running(
      val rootWorkflow: Workflow<LegacyScreens, Nothing, Any>,
      val isOverviewDetail: Boolean,
      val history: History
    ) : State() {
      /**
       * Each layer list runs bottom to top in history order and is assigned once in init.
       */
      val dialogs: List<ContainerTreeKey>
      val dialogCards: List<ContainerTreeKey>
      val outerCards: List<ContainerTreeKey>
      val sheets: List<ContainerTreeKey>
      val innerCards: List<ContainerTreeKey>
      val unannotated: List<ContainerTreeKey>
      val overviews: List<ContainerTreeKey>
      val everything: List<ContainerTreeKey>

      /**
       * This init has to stay above visible and hidden, because Kotlin runs initializers in
       * declaration order and those two read the filled lists.
       */
      init {
        val everything = mutableListOf<ContainerTreeKey>()
        val dialogs = mutableListOf<ContainerTreeKey>()
        val dialogCards = mutableListOf<ContainerTreeKey>()
        val outerCards = mutableListOf<ContainerTreeKey>()
        val sheets = mutableListOf<ContainerTreeKey>()
        val innerCards = mutableListOf<ContainerTreeKey>()
        val unannotated = mutableListOf<ContainerTreeKey>()
        val overviews = mutableListOf<ContainerTreeKey>()

        // Each key goes into the first layer its annotations match.
        for (key in history.framesFromBottom<ContainerTreeKey>()
            .asSequence()
            .filter { it !is WaitForBootstrap && it !is BootstrapTreeKey }) {
          everything.add(key)
          // The first matching branch wins, so a key carrying both FullSheet and CardScreen lands
          // in sheets; Master keys fall through to unannotated when not in master-detail.
          when {
            Objects.isAnnotated(key, DialogScreen::class.java) ||
                Objects.isAnnotated(key, WorkflowDialogScreen::class.java) -> dialogs.add(key)
            Objects.isAnnotated(key, DialogCardScreen::class.java) -> dialogCards.add(key)
            Objects.isAnnotated(key, CardOverSheetScreen::class.java) -> outerCards.add(key)
            Objects.isAnnotated(key, FullSheet::class.java) -> sheets.add(key)
            Objects.isAnnotated(key, CardScreen::class.java) -> innerCards.add(key)
            isOverviewDetail &&
                (Objects.isAnnotated(key, Master::class.java) || Objects.isAnnotated(key, WorkflowMaster::class.java)) ->
              overviews.add(key)
            else -> {
              // An unannotated key keeps only its latest position.
              if (unannotated.contains(key)) unannotated.remove(key)
              // Example: unannotated keys A, B, A from bottom give [B, A], while everything keeps
              // [A, B, A].
              unannotated.add(key)
            }
          }
        }

        this.dialogs = dialogs
        this.dialogCards = dialogCards
        this.outerCards = outerCards
        this.sheets = sheets
        this.innerCards = innerCards
        this.unannotated = unannotated
        this.overviews = overviews
        this.everything = everything
      }

      /** The top key of each layer. */
      val visible: List<ContainerTreeKey> = listOfNotNull(
          overviews.lastOrNull(),
          unannotated.lastOrNull(),
          innerCards.lastOrNull(),
          sheets.lastOrNull(),
          outerCards.lastOrNull(),
          dialogCards.lastOrNull(),
          dialogs.lastOrNull()
      )

      /** The keys of [everything] that aren't [visible]. */
      val hidden: List<ContainerTreeKey> = everything - visible
    }
  }

  private companion object {
    /**
     * Used both to build the scope and to find it again, so both must use this one name.
     */
    const val WORKFLOW_SCOPE_NAME = "com.squareup.container.WorkflowScope"
  }
}
