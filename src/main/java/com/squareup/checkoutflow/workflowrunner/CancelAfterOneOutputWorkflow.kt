package com.squareup.checkoutflow.workflowrunner

import com.squareup.container.PosLayering
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A workflow that runs [childWorkflow] once and its output is emitted to its parent. If the child
 * workflow chooses to emit, this workflow (and consequently the child workflow) is stopped and the
 * result is broadcasted.
 */
class CancelAfterOneOutputWorkflow<PropsT : Any, OutputT : Any>(
  private val childWorkflow: Workflow<PropsT, OutputT, Map<PosLayering, Screen<*, *>>>
) :
  StatefulWorkflow<PropsT, CancelAfterOneOutputWorkflowState, OutputT, Map<PosLayering, Screen<*, *>>>() {

  /**
   * The snapshot is never read, so a restored workflow always starts over in Running and renders
   * the child again.
   */
  override fun initialState(props: PropsT, snapshot: Snapshot?): CancelAfterOneOutputWorkflowState =
    CancelAfterOneOutputWorkflowState.Running

  /**
   * No state is persisted; this matches initialState ignoring its snapshot.
   */
  override fun snapshotState(state: CancelAfterOneOutputWorkflowState): Snapshot = Snapshot.EMPTY

  override fun render(
    props: PropsT,
    state: CancelAfterOneOutputWorkflowState,
    context: RenderContext<CancelAfterOneOutputWorkflowState, in OutputT>
  ): Map<PosLayering, Screen<*, *>> {
    return when (state) {
      CancelAfterOneOutputWorkflowState.Running -> context.renderChild(childWorkflow, props) { childOutput ->
        action {
          // Leaving Running stops rendering the child, so the framework stops it and no second
          // output can reach the parent.
          nextState = CancelAfterOneOutputWorkflowState.CancelledAfterOneOutput
          setOutput(childOutput)
        }
      }
      CancelAfterOneOutputWorkflowState.CancelledAfterOneOutput ->
        // Nothing is rendered once the child has emitted its output.
        emptyMap()
    }
  }
}
