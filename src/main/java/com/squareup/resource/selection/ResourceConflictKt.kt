/*
 * Answers questions about a map of per-key ResourceConflicts, reading only the values and never
 * the Int keys.
 */
@file:JvmName("ResourceConflictKt")

package com.squareup.resource.selection

fun Map<Int, ResourceConflicts>.hasConflicts(): Boolean {
  return values.any { it.hasConflicts }
}

/**
 * Counts entries with a conflict, not individual conflicts.
 */
fun Map<Int, ResourceConflicts>.conflictCount(): Int {
  return values.count { it.hasConflicts }
}

fun Map<Int, ResourceConflicts>.networkIssue(): Boolean {
  return values.any { it.networkIssue }
}
