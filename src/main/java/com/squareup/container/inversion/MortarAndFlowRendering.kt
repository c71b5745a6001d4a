/*
 * Pairs a workflow's Mortar scope either with a container-built callback or with a rendering to
 * show.
 */
package com.squareup.container.inversion

import shadow.mortar.MortarScope
import shadow.mortar.Scoped

sealed class MortarAndFlowRendering {
  abstract val workflowScope: MortarScope

  data class WorkflowScopeCreated(
    override val workflowScope: MortarScope,
    private val doContainerBuilt: ((Scoped?) -> Unit)
  ) : MortarAndFlowRendering() {
    /**
     * Passes scopedServices, null by default, straight to the callback.
     */
    fun onContainerBuilt(scopedServices: Scoped? = null) {
      doContainerBuilt(scopedServices)
    }
  }

  data class ShowScreen(
    override val workflowScope: MortarScope,
    val rendering: Any
  ) : MortarAndFlowRendering()
}
