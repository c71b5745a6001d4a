/*
 * Builds the card reader workflow for one identifier and starts it on the given coroutine context
 * with a single input. It then wraps the running host in a runner.
 */
package com.squareup.cardreaders

import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.flowOf
import shadow.com.squareup.workflow.rx2.RxWorkflowHost
import shadow.com.squareup.workflow.rx2.runAsRx

internal class RealCardreaderWorkflowRunnerFactory @Inject constructor(
  private val cardreaderWorkflowFactory: CardreaderWorkflowFactory
) : CardreaderWorkflowRunnerFactory {
  override fun create(
    identifier: CardreaderIdentifier,
    context: CoroutineContext,
    cardreaderInitParameters: CardreaderInitParameters
  ): CardreaderWorkflowRunner {
    val workflow = cardreaderWorkflowFactory.create(
        identifier,
        cardreaderInitParameters
    )
    // A one-element flow means the workflow's input never changes after it starts.
    val input = flowOf(CardreaderInput(identifier))
    val workflowHost: RxWorkflowHost<Unit, Cardreader> = input.runAsRx(workflow, context = context)
    return RealCardreaderWorkflowRunner(workflowHost)
  }
}
