/*
 * Screen state for choosing groups: a nullable checkable-group child plus create and close
 * callbacks.
 */
package com.squareup.crm.groups.choose

import com.squareup.noho.workflow.checkable.CheckableGroupRendering
import shadow.com.squareup.workflow.legacy.V2Screen

data class ChooseGroupsRendering(
  val groupsRendering: CheckableGroupRendering?,
  val onCreateGroupClick: () -> Unit,
  val onClose: () -> Unit
) : V2Screen
