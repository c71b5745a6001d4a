package com.squareup.ui.crm.edit

import com.squareup.ui.crm.edit.EditCustomerState.Phase.LoadingSchema
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Clears the schema and updates the state to start loading it again.
 */
internal object RefreshSchemaAction : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {
  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Both fields change in one copy, so no state ever pairs LoadingSchema with the previous
    // schema.
    updater.nextState = updater.nextState.copy(
        schema = mutableMapOf(),
        phase = LoadingSchema(forceRefresh = true)
    )
  }
}
