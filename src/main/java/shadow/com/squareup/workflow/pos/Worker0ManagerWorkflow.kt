/*
 * Keeps one running worker per side effect in the props list, each under a numeric id.
 * initialState numbers the list from zero; onPropsChanged gives a side effect the id of the single
 * held one that matches it (same work, same key) or a fresh id from a counter that only grows.
 * render runs each worker and emits, as output, the action that the third element of its side
 * effect builds from each value. State is never snapshotted.
 */
package shadow.com.squareup.workflow.pos

import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow1.BaseRenderContext
import shadow.com.squareup.workflow1.Snapshot
import shadow.com.squareup.workflow1.StatefulWorkflow
import shadow.com.squareup.workflow1.action
import shadow.com.squareup.workflow1.runningWorker

/**
 * Runs the workers requested by a legacy workflow, each under a stable id, and emits the legacy
 * actions their handlers produce.
 */
internal class Worker0ManagerWorkflow<O> : StatefulWorkflow<
    List<SideEffect0<O>>,
    Worker0ManagerWorkflow.State<O>,
    WorkflowAction<Any?, O>,
    Unit
    >() {

  class State<O>(
    val workersById: Map<Long, SideEffect0<O>>,
    val nextWorkerId: Long = 0L
  )

  override fun initialState(
    props: List<SideEffect0<O>>,
    snapshot: Snapshot?
  ): State<O> {
    val workersById = mutableMapOf<Long, SideEffect0<O>>()
    var nextWorkerId = 0L
    /**
     * Ids follow list order: props [a, b] give ids 0 and 1 and a next id of 2.
     */
    props.forEach { sideEffect -> workersById[nextWorkerId++] = sideEffect }
    return State(workersById, nextWorkerId)
  }

  override fun onPropsChanged(
    old: List<SideEffect0<O>>,
    new: List<SideEffect0<O>>,
    state: State<O>
  ): State<O> {
    val newWorkers = mutableMapOf<Long, SideEffect0<O>>()
    var nextWorkerId = state.nextWorkerId

    // Yields an id only when exactly one held side effect matches; none or several give null, so a
    // fresh id is taken.
    fun findExistingWorkerId(sideEffect: SideEffect0<O>): Long? =
      state.workersById
          .filterValues { it.matches(sideEffect) }
          .keys.singleOrNull()

    // A worker that matches a running one keeps its id; any other gets a fresh id.
    new.forEach { sideEffect: SideEffect0<O> ->
      val workerId = findExistingWorkerId(sideEffect) ?: nextWorkerId++
      newWorkers[workerId] = sideEffect
    }

    return State(newWorkers, nextWorkerId)
  }

  override fun render(
    props: List<SideEffect0<O>>,
    state: State<O>,
    context: RenderContext
  ) {
    // The key joins the id and the side effect's second element, so id 3 with key "a" gives "3:a";
    // a kept id keeps the same key across renders.
    state.workersById
        .forEach { (workerId, sideEffect: SideEffect0<O>) ->
          (context as BaseRenderContext)
              .runningWorker(
                  sideEffect.first.asWorker1(),
                  "$workerId:${sideEffect.second}"
              ) {
                action {
                  setOutput(sideEffect.third(it))
                }
              }
        }
  }

  override fun snapshotState(state: State<O>): Snapshot? = null
}
