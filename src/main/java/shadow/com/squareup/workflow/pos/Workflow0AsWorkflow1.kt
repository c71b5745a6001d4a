package shadow.com.squareup.workflow.pos

import kotlin.reflect.KClass
import shadow.com.squareup.workflow.applyTo
import shadow.com.squareup.workflow1.BaseRenderContext
import shadow.com.squareup.workflow1.ImpostorWorkflow
import shadow.com.squareup.workflow1.Snapshot
import shadow.com.squareup.workflow1.StatefulWorkflow
import shadow.com.squareup.workflow1.Worker
import shadow.com.squareup.workflow1.Workflow
import shadow.com.squareup.workflow1.WorkflowAction
import shadow.com.squareup.workflow1.WorkflowIdentifier
import shadow.com.squareup.workflow1.workflowIdentifier

/**
 * Wraps a legacy workflow as a [Workflow]. The workers the legacy workflow requests while
 * rendering are run in a child [Worker0ManagerWorkflow].
 */
fun<PropsT, OutputT: Any, RenderingT>
    shadow.com.squareup.workflow.Workflow<PropsT, OutputT, RenderingT>.asWorkflow1(): Workflow<PropsT, OutputT, RenderingT> = object : StatefulWorkflow<PropsT, Any?, OutputT, RenderingT>(), ImpostorWorkflow {

  private val workflow0: shadow.com.squareup.workflow.Workflow<PropsT, OutputT, RenderingT> =
      this@asWorkflow1

  // Reports the legacy workflow's class as the identity, rather than this wrapper object's class.
  override val realIdentifier: WorkflowIdentifier =
      getWorkflowIdentifier(workflow0::class)

  // The wrapper's state is Any?, so the legacy state type is cast to match.
  @Suppress("UNCHECKED_CAST")
  private val statefulWorkflow0: shadow.com.squareup.workflow.StatefulWorkflow<PropsT, Any?, OutputT, RenderingT> =
      workflow0.asStatefulWorkflow() as shadow.com.squareup.workflow.StatefulWorkflow<PropsT, Any?, OutputT, RenderingT>

  override fun initialState(
    props: PropsT,
    snapshot: Snapshot?
  ): Any? {
    // A restored snapshot is passed on as its bytes; null stays null.
    return statefulWorkflow0.initialState(props, snapshot?.asSnapshot0())
  }

  override fun onPropsChanged(
    old: PropsT,
    props: PropsT,
    state: Any?
  ): Any? {
    return statefulWorkflow0.onPropsChanged(old, props, state)
  }

  override fun render(
    props: PropsT,
    state: Any?,
    context: RenderContext
  ): RenderingT {
    // Workers are read from this context only after the legacy render returns, so every worker it
    // asked for is included.
    val wrapperContext = BaseRenderContextToRenderContext(context as BaseRenderContext)

    // Render the inner workflow with a context that intercepts the workers.
    val rendering = statefulWorkflow0.render(props, state, wrapperContext)

    // Get all the workers the child workflow requested.
    val sideEffects = wrapperContext.freezeAndGetWorkers()

    // Run the requested workers in a child workflow and convert the actions they emit.
    context.renderChild(
        child = Worker0ManagerWorkflow(),
        props = sideEffects,
        handler = { it.asWorkflowAction1() }
    )

    return rendering
  }

  override fun snapshotState(state: Any?): Snapshot? {
    // The legacy snapshot is re-wrapped over the same bytes.
    return statefulWorkflow0.snapshotState(state).asSnapshot1()
  }
}

internal fun <T> shadow.com.squareup.workflow.Worker<T>.asWorker1(): Worker<T> =
  ConvertedWorker(this)

/** Applies the legacy action to the current state and forwards its output, if any. */
private fun <PropsT, OutputT : Any> shadow.com.squareup.workflow.WorkflowAction<Any?, OutputT>.asWorkflowAction1(): WorkflowAction<PropsT, Any?, OutputT> =
  object : WorkflowAction<PropsT, Any?, OutputT>() {
    private val upstream: shadow.com.squareup.workflow.WorkflowAction<Any?, OutputT> =
        this@asWorkflowAction1

    override fun Updater.apply() {
      // Output is set only when the legacy action produced one; the state is replaced either way.
      val (newState, output) = upstream.applyTo(state)
      if (output != null) {
        setOutput(output)
      }
      state = newState
    }

    override fun toString(): String = "$upstream.asWorkflowAction1()"
  }

private fun shadow.com.squareup.workflow.Snapshot.asSnapshot1(): Snapshot =
  Snapshot.of { bytes }

private fun Snapshot.asSnapshot0(): shadow.com.squareup.workflow.Snapshot =
  shadow.com.squareup.workflow.Snapshot.of { bytes }

/**
 * The cast lets the workflowIdentifier extension, typed for the new Workflow, read a legacy
 * workflow class.
 */
@Suppress("UNCHECKED_CAST")
private fun getWorkflowIdentifier(
  kc: KClass<out shadow.com.squareup.workflow.Workflow<*, *, *>>
): WorkflowIdentifier = (kc as KClass<Workflow<*, *, *>>).workflowIdentifier

/** Two side effects match when their workers do the same work under the same key. */
internal fun <O> SideEffect0<O>.matches(other: SideEffect0<O>): Boolean =
  first.doesSameWorkAs(other.first) && second == other.second
