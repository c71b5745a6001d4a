/*
 * Leaves the network error by restoring the whole state saved as its cancel state.
 */
package com.squareup.ui.crm.edit

import com.squareup.ui.crm.edit.EditCustomerState.Phase.ShowingNetworkError
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to move to the cancel state.
 */
internal class NetworkErrorCancelAction(
  private val state: EditCustomerState
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Phase must be ShowingNetworkError, or the cast throws.
    updater.nextState =
      (state.phase as ShowingNetworkError).cancelState
  }
}
