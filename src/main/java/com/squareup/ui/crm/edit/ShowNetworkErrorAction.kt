package com.squareup.ui.crm.edit

import com.squareup.ui.crm.edit.EditCustomerState.Phase.ShowingNetworkError
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to show a network error, keeping the states to move to on cancel and on retry.
 */
internal class ShowNetworkErrorAction(
  private val cancelState: EditCustomerState,
  private val retryState: EditCustomerState,
  private val errorMessage: TextModel<*>
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Both target states are stored whole inside the phase. A later cancel or retry restores one
    // of them wholesale, dropping changes made after this point.
    updater.nextState = updater.nextState.copy(
        phase = ShowingNetworkError(
            errorMessage = errorMessage,
            cancelState = cancelState,
            retryState = retryState
        )
    )
  }
}
