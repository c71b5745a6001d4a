package com.squareup.ui.crm.edit

import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to move to the retry state.
 */
internal class RetryStateAction(
  private val retryState: EditCustomerState
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Replaces the whole state, dropping any changes made since retryState was captured.
    updater.nextState = retryState
  }
}
