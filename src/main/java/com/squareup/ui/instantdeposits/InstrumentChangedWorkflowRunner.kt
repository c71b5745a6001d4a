/*
 * Drives the instrument-changed workflow inside the POS container. startNewWorkflow finds the
 * runner registered under NAME in a scope, sets its props and ensures the workflow runs. Once the
 * runner enters a scope, each screen update is pushed onto the container's stack. Each result is
 * passed to the result handler, and then the container goes back past this workflow.
 */
package com.squareup.ui.instantdeposits

import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.container.getWorkflowRunner
import com.squareup.instantdeposit.InstrumentChangedOutput
import com.squareup.instantdeposit.InstrumentChangedProps
import com.squareup.instantdeposit.InstrumentChangedViewFactory
import com.squareup.instantdeposit.InstrumentChangedWorkflow
import com.squareup.ui.main.PosContainer
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

/**
 * Runs the [InstrumentChangedWorkflow] in the [PosContainer] and reports its output to the
 * [InstrumentChangedWorkflowResultHandler].
 */
class InstrumentChangedWorkflowRunner @Inject constructor(
  viewFactory: InstrumentChangedViewFactory,
  override val workflow: InstrumentChangedWorkflow,
  private val container: PosContainer,
  private val resultHandler: InstrumentChangedWorkflowResultHandler
) : DynamicPropsWorkflowV2Runner<InstrumentChangedProps, InstrumentChangedOutput>(
    NAME,
    container.nextHistory(),
    viewFactory
) {

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)

    onUpdateScreens().subscribeWith(newScope, container::pushStack)

    onResult().subscribeWith(newScope) {
      // Hand off the result before popping the workflow off the stack.
      when (it) {
        InstrumentChangedOutput.Continue -> resultHandler.onContinueInstantTransfer()
        InstrumentChangedOutput.LinkADifferentAccount -> resultHandler.onLinkADifferentAccount()
      }

      // NOTE: this assumes that we'll have at most one of these workflows running at a time.
      container.goBackPastWorkflow(NAME)
    }
  }

  companion object {
    /**
     * Keys both the runner lookup in startNewWorkflow and goBackPastWorkflow, so the two must
     * match.
     */
    private val NAME = InstrumentChangedWorkflowRunner::class.java.name
    @JvmStatic fun startNewWorkflow(
      scope: MortarScope,
      props: InstrumentChangedProps
    ) {
      val workflowRunner = getWorkflowRunner(scope, NAME) as InstrumentChangedWorkflowRunner
      // Props are set before ensureWorkflow, so the workflow sees the bank name and account suffix
      // passed in.
      workflowRunner.setProps(props)
      workflowRunner.ensureWorkflow()
    }
  }

  /**
   * For each result, onEnterScope calls exactly one of these methods, chosen by the output value.
   */
  interface InstrumentChangedWorkflowResultHandler {
    fun onContinueInstantTransfer()
    fun onLinkADifferentAccount()
  }
}
