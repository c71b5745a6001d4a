/*
 * Workflow action that opens the custom date editor by setting the phase to EditingDate for the
 * given attribute.
 */
package com.squareup.ui.crm.edit

import com.squareup.crm.model.ContactAttribute.CustomAttribute.CustomDateAttribute
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingDate
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to show editing for a custom date attribute.
 */
internal class ShowDateEditorAction(
  private val dateAttribute: CustomDateAttribute
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Copies nextState, so every field except the phase keeps its value from earlier updates.
    updater.nextState = updater.nextState.copy(
        phase = EditingDate(dateAttribute)
    )
  }
}
