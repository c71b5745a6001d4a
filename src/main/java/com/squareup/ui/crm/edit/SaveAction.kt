/*
 * Workflow action that switches the edit state's phase to Saving, leaving every other field of
 * nextState as it was.
 */
package com.squareup.ui.crm.edit

import com.squareup.ui.crm.edit.EditCustomerState.Phase.Saving
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Transitions the state to [Saving].
 */
internal object SaveAction : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    updater.nextState = updater.nextState.copy(phase = Saving)
  }
}
