package com.squareup.container

import shadow.com.squareup.workflow.ScreenState
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.Workflow

/**
 * Starts a workflow whose screens are keyed by [PosLayering].
 */
interface PosWorkflowStarter<E : Any, O : Any> {
  /**
   * The snapshot may be omitted. Each screen state maps every active layer to its one screen.
   */
  fun start(snapshot: Snapshot? = null): Workflow<ScreenState<Map<PosLayering, Screen<*, *>>>, E, O>
}
