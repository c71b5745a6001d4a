package com.squareup.crm.groups.edit

import com.squareup.protos.client.rolodex.Group
import java.util.UUID

/**
 * @param group The group to edit.
 * @param requestUuid Used to differentiate between different requests to create a group.
 */
data class EditGroupProps(
  val group: Group? = null,
  val requestUuid: UUID = UUID.randomUUID()
)
