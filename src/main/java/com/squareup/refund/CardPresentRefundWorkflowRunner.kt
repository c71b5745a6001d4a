package com.squareup.refund

import com.squareup.container.PosWorkflowRunner
import com.squareup.container.getWorkflowRunner
import shadow.mortar.MortarScope

/**
 * The interface by which external callers start and interact with the card present refund
 * workflow.
 */
interface CardPresentRefundWorkflowRunner : PosWorkflowRunner<CardPresentRefundResult> {

  /**
   * Starts the workflow with the given [props].
   */
  fun startWorkflow(props: CardPresentRefundProps)

  companion object {
    // The runner is registered and looked up under this fully qualified class name.
    val NAME: String = CardPresentRefundWorkflowRunner::class.java.name

    fun get(scope: MortarScope): CardPresentRefundWorkflowRunner =
      scope.getWorkflowRunner(NAME)
  }
}
