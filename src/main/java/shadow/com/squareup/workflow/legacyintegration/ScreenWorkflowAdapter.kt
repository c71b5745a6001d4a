/*
 * Wraps an rx1 legacy workflow, whose state stream emits ScreenState values, as a stateful
 * workflow. The adapter state holds the running legacy workflow and the last screen state it
 * emitted, and it builds three workers from that workflow. Each render runs all three workers.
 * State emissions are copied into the adapter state, the legacy result becomes the adapter's
 * output, and stopping the cancellation worker abandons the legacy workflow.
 */
package shadow.com.squareup.workflow.legacyintegration

import com.squareup.util.toV2Observable
import com.squareup.util.toV2Single
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.Single
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.ScreenState
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.runningWorker
import shadow.com.squareup.workflow.rx1.Workflow

/**
 * Implementation of [StatefulWorkflow] that adapts an old rx1 [Workflow], which emits screens as
 * its state, into a workflow that renders [LegacyWorkflowAdapter.LegacyRendering]s.
 */
internal class ScreenWorkflowAdapter<in InputT : Any, OutputT : Any, RenderingT>(
  private val start: (InputT) -> Workflow<ScreenState<RenderingT>, *, OutputT>,
  private val restore: (Snapshot) -> Workflow<ScreenState<RenderingT>, *, OutputT>
) : StatefulWorkflow<InputT,
    ScreenWorkflowAdapter.ScreenWorkflowAdapterState<OutputT, RenderingT>, OutputT,
    LegacyWorkflowAdapter.LegacyRendering>() {

  override fun initialState(
    props: InputT,
    snapshot: Snapshot?
  ): ScreenWorkflowAdapterState<OutputT, RenderingT> {
    // An empty snapshot has nothing to restore, so the workflow is started fresh.
    val workflow = snapshot
        ?.takeIf { it.bytes.size != 0 }
        ?.let(restore)
        ?: start(props)

    // No screen state has been emitted yet, so the rendering's screen stays null until
    // childStateWorker reports one.
    return ScreenWorkflowAdapterState(workflow, null)
  }

  override fun render(
    props: InputT,
    state: ScreenWorkflowAdapterState<OutputT, RenderingT>,
    context: RenderContext<ScreenWorkflowAdapterState<OutputT, RenderingT>, OutputT>
  ): LegacyWorkflowAdapter.LegacyRendering {
    context.runningWorker(state.cancellationWorker)
    // copy keeps the same runningWorkflow, so the new state's workers wrap the same legacy
    // workflow.
    context.runningWorker(
        state.childStateWorker,
        handler = { screenState ->
          action { nextState = state.copy(lastLegacyState = screenState) }
        }
    )

    context.runningWorker(
        state.resultWorker,
        handler = { legacyOutput: OutputT ->
          action { setOutput(legacyOutput) }
        }
    )

    // The last argument is true when no screen state has arrived yet or when its snapshot is the
    // Snapshot.EMPTY instance itself; an equal but distinct snapshot gives false.
    return LegacyWorkflowAdapter.LegacyRendering(
        state.lastLegacyState?.screen,
        state.runningWorkflow,
        state.lastLegacyState?.snapshot?.let { it === Snapshot.EMPTY } ?: true
    )
  }

  /**
   * Before the first emission this yields Snapshot.EMPTY, which initialState treats as nothing to
   * restore.
   */
  override fun snapshotState(state: ScreenWorkflowAdapterState<OutputT, RenderingT>): Snapshot =
    state.lastLegacyState?.snapshot ?: Snapshot.EMPTY

  data class ScreenWorkflowAdapterState<OutputT : Any, RenderingT>(
    val runningWorkflow: Workflow<ScreenState<RenderingT>, *, OutputT>,
    val lastLegacyState: ScreenState<RenderingT>?
  ) {
    /**
     * Runs while it is rendered; once a render pass leaves it out, onStopped abandons the legacy
     * workflow.
     */
    val cancellationWorker: LifecycleWorker = object : LifecycleWorker() {
      override fun onStopped() {
        runningWorkflow.abandon()
      }
    }

    /**
     * The rx1 state stream is bridged to rx2 and buffered under backpressure before it is read as
     * a Flow.
     */
    @OptIn(ExperimentalStdlibApi::class)
    val childStateWorker: Worker<ScreenState<RenderingT>> = TypedWorker(
        typeOf<ScreenState<RenderingT>>(),
        runningWorkflow.state.toV2Observable().toFlowable(BUFFER).asFlow()
    )

    val resultWorker: ResultWorker = ResultWorker(runningWorkflow.result.toV2Single())

    inner class ResultWorker(
      val result: Single<out OutputT>
    ) : Worker<OutputT> {
      override fun run(): Flow<OutputT> =
        result.toFlowable()
            .asFlow()

      // Any ResultWorker counts as the same work, so the one started in an earlier pass keeps
      // running across state copies.
      override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean =
        otherWorker is ResultWorker
    }
  }
}
