/*
 * Specializes the component-based runner to workflows whose props are Unit, setting those props
 * once at construction and offering a static lookup of a runner registered as a Mortar scope
 * service.
 */
package com.squareup.container

import io.reactivex.Observable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.WorkflowViewFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.flow.History
import shadow.mortar.MortarScope

/**
 * A [BaseComponentWorkflowV2Runner] whose workflow takes no props.
 */
abstract class ComponentWorkflowV2Runner<C, out O>(
  serviceName: String,
  nextHistory: Observable<History>,
  componentClass: Class<C>,
  viewFactoryFactory: (C) -> WorkflowViewFactory,
  workflowFactory: (C) -> Workflow<Unit, O, Map<PosLayering, Screen<*, *>>>,
  cancelAfterOneResult: Boolean = false,
  mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
) : BaseComponentWorkflowV2Runner<C, Unit, O>(
  serviceName,
  nextHistory,
  componentClass,
  viewFactoryFactory,
  workflowFactory,
  cancelAfterOneResult,
  mainDispatcher
) {

  /**
   * Unit is the only possible props value, so one call in init suffices and subclasses need not
   * supply props.
   */
  init {
    setProps(Unit)
  }

  companion object {
    /**
     * Returns the runner service registered under name in the given scope.
     */
    @JvmStatic fun <C, I, O> get(scope: MortarScope, name: String): ComponentWorkflowV2Runner<C, O> =
      scope.getService<ComponentWorkflowV2Runner<C, O>>(name)
  }
}
