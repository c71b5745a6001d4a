/*
 * Hosts the bank-linking workflow inside the POS container. startNewWorkflow looks up the runner
 * registered under NAME in a Mortar scope, sets its props, then calls ensureWorkflow. On scope
 * entry, each screen update is pushed into the container. When a result arrives, the result
 * handler is notified and the container goes back past this workflow.
 */
package com.squareup.banklinking

import com.squareup.container.DynamicPropsWorkflowV2Runner
import com.squareup.container.getWorkflowRunner
import com.squareup.ui.main.PosContainer
import javax.inject.Inject
import shadow.com.squareup.mortar.subscribeWith
import shadow.mortar.MortarScope

/**
 * A container for workflows that allow merchants to link their bank accounts.
 */
class LinkBankAccountWorkflowRunner @Inject constructor(
  viewFactory: LinkBankAccountViewFactory,
  override val workflow: LinkBankAccountWorkflow,
  private val container: PosContainer,
  private val resultHandler: LinkBankAccountWorkflowResultHandler
) : DynamicPropsWorkflowV2Runner<LinkBankAccountProps, Unit>(
    NAME, container.nextHistory(), viewFactory
) {

  override fun onEnterScope(newScope: MortarScope) {
    super.onEnterScope(newScope)

    // Both subscriptions are bound to newScope through subscribeWith.
    onUpdateScreens().subscribeWith(newScope) { screens ->
      container.update(screens)
    }

    onResult().subscribeWith(newScope) {
      resultHandler.onLinkBankAccountResult()
      // NAME is both the runner's lookup key and the marker the container goes back past, so the
      // two must stay equal.
      container.goBackPastWorkflow(NAME)
    }
  }

  interface LinkBankAccountWorkflowResultHandler {
    fun onLinkBankAccountResult()
  }

  interface ParentComponent {
    fun linkBankAccountWorkflowRunner(): LinkBankAccountWorkflowRunner
  }

  companion object {
    private val NAME = LinkBankAccountWorkflowRunner::class.java.name

    @JvmStatic
    fun startNewWorkflow(scope: MortarScope, props: LinkBankAccountProps) {
      scope.getWorkflowRunner<LinkBankAccountWorkflowRunner>(NAME)
          .apply {
            this.props = props
          }
          .ensureWorkflow()
    }
  }
}
