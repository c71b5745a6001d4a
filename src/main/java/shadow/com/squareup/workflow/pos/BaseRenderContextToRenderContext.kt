/*
 * Adapts a newer BaseRenderContext to the legacy RenderContext interface for one render pass.
 * Actions, event handlers and child renders are converted and forwarded straight to the wrapped
 * context. Workers are not forwarded: each runningWorker call is recorded as a worker, key and
 * handler triple. All runningWorker calls must come before a single freezeAndGetWorkers call,
 * because freezing drops the list and any later call then fails on the null.
 */
package shadow.com.squareup.workflow.pos

import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Sink
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow1.BaseRenderContext
import shadow.com.squareup.workflow1.onEvent

/**
 * A [RenderContext] that delegates to a [BaseRenderContext]. This class is stateful:
 * It accumulates the calls to [runningWorker], and then the resulting list can
 * be accessed through [freezeAndGetWorkers].
 */
@Suppress("DEPRECATION", "OverridingDeprecatedMember")
private class BaseRenderContextToRenderContext<PropsT, OutputT : Any>(
  private val context1: BaseRenderContext<PropsT, AnyState, OutputT>
) : RenderContext<AnyState, OutputT> {

  /**
   * Set to null by freezeAndGetWorkers; a non-null value means the pass is still collecting
   * workers.
   */
  private var workers: MutableList<Triple<Worker<*>, String?, (Any) -> shadow.com.squareup.workflow.WorkflowAction<AnyState, OutputT>?>>? =
    mutableListOf()

  override val actionSink: Sink<WorkflowAction<AnyState, out OutputT>> =
    object : Sink<WorkflowAction<AnyState, out OutputT>> {
      override fun send(value: WorkflowAction<AnyState, out OutputT>) {
        context1.actionSink.send(value.asWorkflowAction1())
      }
    }

  fun freezeAndGetWorkers(): List<Triple<Worker<*>, String?, (Any) -> shadow.com.squareup.workflow.WorkflowAction<AnyState, OutputT>?>> {
    return workers!!.also { workers = null }
  }

  override fun <EventT : Any> onEvent(
    handler: (EventT) -> shadow.com.squareup.workflow.WorkflowAction<AnyState,
        out OutputT>
  ): (EventT) -> Unit {
    // The legacy handler's action is converted each time an event arrives.
    return context1.onEvent<EventT> { handler(it).asWorkflowAction1() }
  }

  override fun <ChildPropsT, ChildOutputT : Any, ChildRenderingT> renderChild(
    child: Workflow<ChildPropsT, ChildOutputT, ChildRenderingT>,
    props: ChildPropsT,
    key: String,
    handler: (ChildOutputT) -> shadow.com.squareup.workflow.WorkflowAction<AnyState, out OutputT>
  ): ChildRenderingT {
    // Both the child workflow and every action from its output handler are converted to the
    // wrapped context's types.
    return context1.renderChild(
        child.asWorkflow1(),
        props,
        key,
        { output -> handler(output).asWorkflowAction1() }
    )
  }

  @Suppress("OverridingDeprecatedMember")
  override fun <T : Any> runningWorker(
    worker: shadow.com.squareup.workflow.Worker<out T>,
    key: String,
    handler: (T) -> shadow.com.squareup.workflow.WorkflowAction<AnyState, out OutputT>?
  ) {
    // The handler is widened to take Any, so triples for workers with different output types fit
    // in one list.
    @Suppress("UNCHECKED_CAST")
    val triple = Triple<Worker<*>, String?, (Any) -> shadow.com.squareup.workflow.WorkflowAction<AnyState, OutputT>?>(
        worker, key, handler as (Any) -> shadow.com.squareup.workflow.WorkflowAction<AnyState, OutputT>?
    )
    // If a worker matches one already recorded in this pass, this throws IllegalArgumentException.
    require(!workers!!.any { it.matches(triple) }) {
      "Worker matching $worker with key=\"$key\" was already rendered this pass."
    }
    workers!!.add(triple)
  }
}
