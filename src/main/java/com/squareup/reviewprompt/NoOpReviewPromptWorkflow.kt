/*
 * Renders the review prompt as nothing: a stateless workflow that takes no props and can never
 * emit output, since its output type is Nothing.
 */
package com.squareup.reviewprompt

import com.squareup.container.PosLayering
import javax.inject.Inject
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.legacy.Screen

class NoOpReviewPromptWorkflow @Inject constructor() :
  StatelessWorkflow<Unit, Nothing, Map<PosLayering, Screen<*, *>>>(),
  ReviewPromptWorkflow {
  /**
   * The empty map leaves every PosLayering without a screen on each render.
   */
  override fun render(
    props: Unit,
    context: RenderContext
  ): Map<PosLayering, Screen<*, *>> = emptyMap()
}
