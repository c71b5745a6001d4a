/*
 * Builds one log line from the names of the top container keys of a Flow traversal's origin and
 * destination, prefixed with the manager's string form.
 */
@file:JvmName("ScreenChangeLedgerManagerKt")

package com.squareup.flowlegacy

import com.squareup.container.ContainerTreeKey
import shadow.flow.Traversal

fun ScreenChangeLedgerManager.onDispatch(traversal: Traversal) {
  val destTopKey = traversal.destination.top<ContainerTreeKey>()
  val dest = destTopKey.name
  val origTopKey = traversal.origin.top<ContainerTreeKey>()
  val orig = origTopKey.name
  val who = this
  logShowScreen("$who: Out with $orig, in with $dest")
}
