/*
 * Builds the Mortar scope for the instrument-changed flow by fetching the workflow runner from the
 * parent scope's Dagger component.
 */
package com.squareup.ui.instantdeposits

import com.squareup.dagger.Components
import com.squareup.ui.activity.InActivityAppletScope
import kotlinx.android.parcel.Parcelize
import shadow.mortar.MortarScope

@Parcelize object InstrumentChangedScope : InActivityAppletScope() {

  override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
    val workflowRunner = Components.component(parentScope, ParentComponent::class.java).instrumentChangedWorkflowRunner()

    // Registering the runner on the inherited builder lets screens under this scope look it up.
    return super.buildScope(parentScope).apply { workflowRunner.registerServices(this) }
  }

  interface ParentComponent {
    fun instrumentChangedWorkflowRunner(): InstrumentChangedWorkflowRunner
  }
}
