/*
 * Workflow action that opens the groups editor, moving the phase to EditingGroups with the
 * attribute and the list of groups to choose from.
 */
package com.squareup.ui.crm.edit

import com.squareup.crm.model.ContactAttribute.GroupsAttribute
import com.squareup.ui.crm.edit.EditCustomerState.Phase.EditingGroups
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to show editing for the groups attribute.
 */
internal class ShowGroupsEditorAction(
  private val groupsAttribute: GroupsAttribute,
  private val groups: List<UserGroup>
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Copies nextState, so the schema and other fields stay and only the phase is replaced.
    updater.nextState = updater.nextState.copy(
        phase = EditingGroups(groupsAttribute, groups)
    )
  }
}
