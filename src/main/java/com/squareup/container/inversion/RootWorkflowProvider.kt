package com.squareup.container.inversion

import com.squareup.container.ContainerTreeKey
import com.squareup.container.layer.Master
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.flow.path.Path
import shadow.mortar.MortarScope

interface RootWorkflowProvider {

  /**
   * Builds the root workflow for [workflowScope].
   */
  fun buildRootWorkflow(workflowScope: MortarScope): Workflow<*, *, *>

  val hasOverviewLayout: Boolean

  /**
   * The [ViewRegistry] used to build views for the workflow's renderings.
   */
  val viewRegistry: ViewRegistry

  /**
   * Returns the screen to display when no flow is active and the container
   * has a [ContainerTreeKey] representing [masterAnnotation].
   * Unsupported unless overridden.
   */
  fun initialDetailScreenForAnnotation(masterAnnotation: Master): Path {
    // Callers may use this only when an implementation overrides it. The default always throws.
    throw UnsupportedOperationException()
  }

  fun layerIndex(key: ContainerTreeKey): Int
}
