/*
 * Refreshes the network, offline-mode and buyer checkout flags on the selection state and writes
 * the result back into the captured workflow state.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import shadow.com.squareup.workflow.WorkflowAction

private class UpdateSelectMethodStateAction(
  private val name: String,
  private val state: SelectMethodWorkflowState,
  private val isConnectedToNetwork: Boolean,
  private val isInOfflineMode: Boolean,
  private val buyerCheckoutEnabled: Boolean
) : WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
  override fun Updater<SelectMethodWorkflowState, SelectPaymentMethodOutput>.apply() {
    val newSelectMethodState = state.selectMethodState.copy(
        isConnectedToNetwork = isConnectedToNetwork,
        isInOfflineMode = isInOfflineMode,
        isBuyerCheckoutEnabled = buyerCheckoutEnabled
    )
    // Built from the state passed to the constructor, not from the updater's current next state.
    nextState = state.copySelectMethodState(newSelectMethodState)
  }

  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"
}
