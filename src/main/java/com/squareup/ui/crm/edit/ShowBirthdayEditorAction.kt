/*
 * Workflow action that opens the birthday editor by setting the phase to EditingBirthday for the
 * given attribute.
 */
package com.squareup.ui.crm.edit

import com.squareup.crm.model.ContactAttribute.BirthdayAttribute
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingBirthday
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to show editing for the birthday attribute.
 */
internal class ShowBirthdayEditorAction(
  private val birthdayAttribute: BirthdayAttribute
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Copies nextState, so the schema and other fields stay and only the phase changes.
    updater.nextState = updater.nextState.copy(
        phase = EditingBirthday(birthdayAttribute)
    )
  }
}
