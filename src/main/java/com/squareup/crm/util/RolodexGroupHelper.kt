/*
 * Filters and sorts rolodex groups, makes and rebuilds group builders that default to
 * MANUAL_GROUP, checks and renames groups, and converts between Group and GroupV2. The conversions
 * map AUDIENCE_GROUP to SMART and every other group type to MANUAL, and map them back the same
 * way, so any other group type comes back from a round trip as MANUAL_GROUP.
 */
@file:JvmName("RolodexGroupHelper")

package com.squareup.crm.util

import com.squareup.protos.client.IdPair
import com.squareup.protos.client.rolodex.AudienceType
import com.squareup.protos.client.rolodex.Group
import com.squareup.protos.client.rolodex.GroupType
import com.squareup.protos.client.rolodex.GroupV2

/**
 * Keeps only the listed types, then orders them by display_name ascending, with null names first.
 */
fun List<Group>.filterByTypeAndSort(vararg groupTypes: GroupType): List<Group> {
  return filter { it.group_type in groupTypes }
      .sortedBy { it.display_name }
}

fun List<GroupV2>.filterByTypeAndSort(vararg groupTypes: GroupV2.Type): List<GroupV2> {
  return filter { it.type in groupTypes }
      .sortedBy { it.name }
}

fun newGroupBuilder(): Group.Builder = Group.Builder()
    .group_type(GroupType.MANUAL_GROUP)

/**
 * A null receiver gives the same fresh MANUAL_GROUP builder as newGroupBuilder.
 */
fun Group?.rebuild(): Group.Builder {
  return this?.newBuilder() ?: Group.Builder().group_type(GroupType.MANUAL_GROUP)
}

fun Group.canBeSaved(): Boolean = !display_name.isNullOrBlank()

/**
 * An unchanged name returns this same instance, so no new Group is built.
 */
fun Group.withGroupName(name: String): Group {
  if (display_name == name) return this

  return newBuilder()
      .display_name(name)
      .build()
}

/**
 * client_id is set to null explicitly, and null filters become an empty list.
 */
fun Group.toGroupV2(): GroupV2 {
  val isSmartGroup = group_type == GroupType.AUDIENCE_GROUP
  return GroupV2.Builder()
      .type(if (isSmartGroup) GroupV2.Type.SMART else GroupV2.Type.MANUAL)
      .name(display_name)
      .group_id_pair(IdPair.Builder()
          .server_id(group_token)
          .client_id(null)
          .build())
      .filters(filters ?: emptyList())
      .build()
}

/**
 * Null counts, or a null num_customers, give 0.
 */
fun GroupV2.toGroup(): Group {
  val isSmartGroup = type == GroupV2.Type.SMART
  return Group.Builder()
      .group_token(group_id_pair.server_id)
      .group_type(if (isSmartGroup) GroupType.AUDIENCE_GROUP else GroupType.MANUAL_GROUP)
      .audience_type(if (isSmartGroup) AudienceType.GROUP_V2_SMART else AudienceType.NONE)
      .display_name(name)
      .num_customers(counts?.num_customers?.toLong() ?: 0L)
      .filters(filters ?: emptyList())
      .build()
}

/**
 * A missing count reads as 0.
 */
fun Group.getGroupMembershipCount(): Int = num_customers?.toInt() ?: 0
