/*
 * Builds one groups view factory by combining the choose, edit and injected checkable-group
 * factories behind the GroupsViewFactory interface.
 */
package com.squareup.crm.groups

import com.squareup.noho.workflow.checkable.CheckableGroupViewFactory
import javax.inject.Inject
import shadow.com.squareup.workflow.OverridingWorkflowViewFactory

class RealGroupsViewFactory @Inject constructor(
  checkableGroupViewFactory: CheckableGroupViewFactory
) : OverridingWorkflowViewFactory(
    ChooseGroupsViewFactory,
    EditGroupViewFactory,
    checkableGroupViewFactory
), GroupsViewFactory
