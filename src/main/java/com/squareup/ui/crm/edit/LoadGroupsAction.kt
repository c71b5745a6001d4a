/*
 * Workflow action that moves the edit state into the LoadingGroups phase for the given groups
 * attribute.
 */
package com.squareup.ui.crm.edit

import com.squareup.crm.model.ContactAttribute.GroupsAttribute
import com.squareup.ui.crm.edit.EditCustomerState.Phase.LoadingGroups
import shadow.com.squareup.workflow.WorkflowAction.Updater

/**
 * Updates the state to start loading groups.
 */
internal class LoadGroupsAction(
  private val groupsAttribute: GroupsAttribute
) : (Updater<EditCustomerState, EditCustomerOutput>) -> Unit {

  override fun invoke(updater: Updater<EditCustomerState, EditCustomerOutput>) {
    // Builds on nextState, so schema and the other fields carry over unchanged.
    updater.nextState = updater.nextState.copy(
        phase = LoadingGroups(groupsAttribute)
    )
  }
}
