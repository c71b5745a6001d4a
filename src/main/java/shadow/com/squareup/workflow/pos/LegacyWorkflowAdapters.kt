/*
 * Exposes a PosWorkflowStarter as a LegacyWorkflowAdapter whose state and rendering are the same
 * layered screen state. Starting hands the restored snapshot to the starter. Snapshotting returns
 * the snapshot the state already carries. Rendering passes the state through unchanged and ignores
 * the input and the workflow pool.
 */
package shadow.com.squareup.workflow.pos

import com.squareup.container.PosLayering
import com.squareup.container.PosWorkflowStarter
import shadow.com.squareup.workflow.ScreenState
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.Workflow
import shadow.com.squareup.workflow.legacy.WorkflowInput
import shadow.com.squareup.workflow.legacy.WorkflowPool
import shadow.com.squareup.workflow.legacyintegration.LegacyWorkflowAdapter

fun <EventT : Any, OutputT: Any>
    PosWorkflowStarter<EventT, OutputT>.asV2Workflow()
    : LegacyWorkflowAdapter<Unit,
    ScreenState<Map<PosLayering, Screen<*, *>>>,
    EventT, OutputT, ScreenState<Map<PosLayering, Screen<*, *>>>> {

  val v2Starter = this

  return object : LegacyWorkflowAdapter<
      Unit,
      ScreenState<Map<PosLayering, Screen<*, *>>>,
      EventT, OutputT,
      ScreenState<Map<PosLayering, Screen<*, *>>>
      >() {

    override fun startWorkflow(
      input: Unit,
      snapshot: Snapshot?,
      workflows: WorkflowPool
    ): Workflow<ScreenState<Map<PosLayering, Screen<*, *>>>, EventT, OutputT> =
      v2Starter.start(snapshot)

    override fun snapshot(
      state: ScreenState<Map<PosLayering, Screen<*, *>>>
    ): Snapshot =
      state.snapshot

    override fun render(
      state: ScreenState<Map<PosLayering, Screen<*, *>>>,
      workflow: WorkflowInput<EventT>,
      workflows: WorkflowPool
    ): ScreenState<Map<PosLayering, Screen<*, *>>> {
      // The cast only restates the parameter's own type, so the state is returned exactly as it
      // came in.
      @Suppress("UNCHECKED_CAST")
      return state as ScreenState<Map<PosLayering, Screen<*, *>>>
    }
  }
}
