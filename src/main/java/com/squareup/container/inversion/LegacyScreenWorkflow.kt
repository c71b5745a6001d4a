/*
 * Renders a MortarLayoutScreen for one container key. For as long as the workflow runs, a
 * lifecycle worker marks that key's Mortar scope as the current screen when it starts and unmarks
 * it when it stops.
 */
package com.squareup.container.inversion

import com.squareup.container.ContainerTreeKey
import com.squareup.container.MortarScopeContainer
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.mortar.MortarScope

/** A Workflow that will be rendered inside a [MortarScope] container. */
internal class LegacyScreenWorkflow(
  private val workflowScope: MortarScope,
  private val key: ContainerTreeKey
) : StatelessWorkflow<Unit, Nothing, MortarLayoutScreen>() {
  // Marks the screen's scope as current while this workflow is running.
  private val lifecycleWorker = object : LifecycleWorker() {
    override fun onStarted() {
      MortarScopeContainer.setCurrentScreen(
          MortarScopeContainer.requireScope(workflowScope, key),
          true
      )
    }

    override fun onStopped() {
      // Once the workflow scope is destroyed, stopping does nothing; if findScope returns null,
      // nothing is unmarked either.
      workflowScope.takeUnless { it.isDestroyed }?.let { contextScope ->
        MortarScopeContainer.findScope(contextScope, key)?.let {
          MortarScopeContainer.setCurrentScreen(it, false)
        }
      }
    }
  }

  override fun render(
    props: Unit,
    context: RenderContext<Nothing, Nothing>
  ): MortarLayoutScreen {
    // Running the worker on each render keeps it alive while this workflow is rendered; it emits
    // no output, so its handler only returns noAction.
    context.runningWorker(lifecycleWorker) { WorkflowAction.noAction() }

    return MortarLayoutScreen(key)
  }
}
