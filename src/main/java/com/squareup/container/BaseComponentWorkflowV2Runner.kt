/*
 * Base for workflow runners whose view factory and workflow are built from a Dagger component
 * found in the Mortar scope being entered. On entry the component is fetched by class and passed
 * to both factory functions before the superclass runs.
 */
package com.squareup.container

import androidx.annotation.CallSuper
import com.squareup.dagger.Components
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.WorkflowViewFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.flow.History
import shadow.mortar.MortarScope

/**
 * Runs a workflow and view factory built from the component of type [C] found in the scope
 * it enters.
 */
abstract class BaseComponentWorkflowV2Runner<C, in I, O>(
  serviceName: String,
  nextHistory: Observable<History>,
  private val componentClass: Class<C>,
  private val viewFactoryFactory: (C) -> WorkflowViewFactory,
  private val workflowFactory: (C) -> Workflow<I, O, Map<PosLayering, Screen<*, *>>>,
  cancelAfterOneResult: Boolean = false,
  mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
) : AbstractPosWorkflowRunner<I, O, Map<PosLayering, Screen<*, *>>>(
  serviceName,
  nextHistory,
  cancelAfterOneResult,
  mainDispatcher
) {

  /**
   * Set in onEnterScope; reading any of these lateinit properties earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var component: C
  final override lateinit var viewFactory: WorkflowViewFactory
  final override lateinit var workflow: Workflow<I, O, Map<PosLayering, Screen<*, *>>>

  /**
   * The workflow already renders a layer-to-screen map, so it is returned unchanged.
   */
  final override fun renderingToLayering(rendering: Map<PosLayering, Screen<*, *>>) = rendering

  @CallSuper protected override fun onEnterScope(newScope: MortarScope) {
    component = Components.component(newScope, componentClass)
    viewFactory = viewFactoryFactory(component)
    workflow = workflowFactory(component)
    // Called last so viewFactory and workflow are set before the superclass's own scope-entry
    // logic runs.
    super.onEnterScope(newScope)
  }
}
