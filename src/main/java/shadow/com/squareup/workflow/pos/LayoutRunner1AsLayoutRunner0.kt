package shadow.com.squareup.workflow.pos

import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

/**
 * Wraps this workflow1 layout runner as a [LayoutRunner] that is shown with
 * [ContainerHints].
 */
fun <R : Any> shadow.com.squareup.workflow1.ui.LayoutRunner<R>.asLayoutRunner0(): LayoutRunner<R> {
  val layoutRunner = this

  return object : LayoutRunner<R> {
    override fun showRendering(
      rendering: R,
      containerHints: ContainerHints
    ) {
      // Hints are converted on every update, so the runner receives them inside the environment.
      layoutRunner.showRendering(rendering, containerHints.toViewEnvironment())
    }
  }
}
