/*
 * Adapts the POS workflow runner to workflows that take no props and render a map from layer to
 * screen, passing that map on unchanged as the layering.
 */
package com.squareup.container

import io.reactivex.Observable
import kotlin.Unit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import shadow.com.squareup.workflow.WorkflowViewFactory
import shadow.com.squareup.workflow.legacy.Screen
import shadow.flow.History

/**
 * For POS `props=Unit`s, and `renderings=Map<PosLayering, Screen<*, *>>`s.
 */
abstract class WorkflowV2Runner<O>(
  serviceName: String,
  nextHistory: Observable<History>,
  final override val viewFactory: WorkflowViewFactory,
  persistent: Boolean = false,
  mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
) : AbstractPosWorkflowRunner<Unit, O, Map<PosLayering, out Screen<*, *>>>(
    serviceName, nextHistory, persistent, mainDispatcher
) {
  init {
    // The props type is Unit, so props are set once at construction.
    props = Unit
  }

  /**
   * The unchecked cast only drops the out projection on the value type and returns the same map.
   */
  @Suppress("UNCHECKED_CAST")
  final override fun renderingToLayering(
    rendering: Map<PosLayering, out Screen<*, *>>
  ): Map<PosLayering, Screen<*, *>> = rendering as Map<PosLayering, Screen<*, *>>
}
