/*
 * Hosts the cancel-verification workflow in the POS container. startNewWorkflow finds the runner
 * registered under NAME in the given scope, sets its props and calls ensureWorkflow. When the
 * runner enters a scope, each screen update is pushed onto the container stack. Each result goes
 * to the result handler, and then the container navigates back past this workflow.
 */
package com.squareup.banklinking

import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.container.getWorkflowRunner
import com.squareup.ui.main.PosContainer
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

internal class CancelVerificationWorkflowRunner @Inject constructor(
  viewFactory: CancelVerificationViewFactory,
  override val workflow: CancelVerificationWorkflow,
  private val container: PosContainer,
  private val resultHandler: CancelVerificationWorkflowResultHandler
) : DynamicPropsWorkflowV2Runner<CancelVerificationProps, CancelVerificationOutput>(
  NAME,
  container.nextHistory(),
  viewFactory
) {

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)

    onUpdateScreens().subscribeWith(newScope) {
      container.pushStack(it)
    }

    onResult().subscribeWith(newScope) { output ->
      when (output) {
        is CancelVerificationOutput.VerificationCanceled -> {
          resultHandler.onVerificationCanceled()
        }
      }

      // Runs after the when for every output, so leaving the workflow does not depend on the
      // output type.
      container.goBackPastWorkflow(NAME)
    }
  }

  interface CancelVerificationWorkflowResultHandler {
    fun onVerificationCanceled()
  }

  companion object {
    /**
     * The class name serves as the name the runner is looked up by and the name used for back
     * navigation.
     */
    private val NAME = CancelVerificationWorkflowRunner::class.java.name

    @JvmStatic
    fun startNewWorkflow(
      scope: MortarScope,
      props: CancelVerificationProps
    ) {
      (getWorkflowRunner(scope, NAME) as CancelVerificationWorkflowRunner).apply {
        this.props = props
        ensureWorkflow()
      }
    }
  }
}
