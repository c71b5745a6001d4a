package com.squareup.container

import com.squareup.container.RenderedPropsWorkflow.PropsAndRendering
import shadow.com.squareup.workflow1.Snapshot
import shadow.com.squareup.workflow1.StatefulWorkflow
import shadow.com.squareup.workflow1.Workflow
import shadow.com.squareup.workflow1.action

/**
 * A workflow that renders a wrapped [Workflow] and returns its rendering together with the
 * props it was rendered with. Outputs of the wrapped workflow are passed through unchanged.
 *
 * Input and output types are the same as the wrapped workflow.
 */
class RenderedPropsWorkflow1<PropsT, OutputT : Any, RenderingT : Any>(
  wrapped: Workflow<PropsT, OutputT, RenderingT>
) : StatefulWorkflow<PropsT, Workflow<PropsT, OutputT, RenderingT>, OutputT, PropsAndRendering<PropsT, RenderingT>>() {
  private val wrapped: Workflow<PropsT, OutputT, RenderingT> = wrapped

  /**
   * The snapshot is ignored because the state is always the constructor's workflow, so there is
   * nothing to restore.
   */
  override fun initialState(
    props: PropsT,
    snapshot: Snapshot?
  ): Workflow<PropsT, OutputT, RenderingT> = wrapped

  /**
   * The props are returned with the rendering so callers get exactly the props the child was
   * rendered with.
   */
  override fun render(
    props: PropsT,
    state: Workflow<PropsT, OutputT, RenderingT>,
    context: RenderContext
  ): PropsAndRendering<PropsT, RenderingT> = PropsAndRendering(
    props = props,
    rendering = context.renderChild(
      wrapped,
      props = props
    ) { output -> action { setOutput(output) } }
  )

  /**
   * Empty because initialState rebuilds the state from the constructor argument alone.
   */
  override fun snapshotState(state: Workflow<PropsT, OutputT, RenderingT>): Snapshot {
    return Snapshot.EMPTY
  }
}
