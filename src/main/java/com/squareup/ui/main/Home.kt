/*
 * Extension helpers that take the home stack from getHomeScreens for a History, then test keys
 * against it or rebuild a history from it.
 */
package com.squareup.ui.main

import com.squareup.container.BlockingBootstrapTreeKey
import com.squareup.container.BootstrapTreeKey
import com.squareup.container.ContainerTreeKey
import com.squareup.container.Histories
import com.squareup.container.WaitForBootstrap
import shadow.flow.History

/**
 * Helpers for working with the home screens of a [Home].
 */
fun Home.contains(
  key: Any,
  currentHistory: History?
) = getHomeScreens(currentHistory).contains(key)

fun Home.isHome(navigationHistory: History): Boolean {
  val home = getHomeScreens(navigationHistory)

  // True only if the history matches the home stack exactly and that stack is not bootstrap keys
  // alone, so a history of just a matching WaitForBootstrap gives false.
  return home == Histories.toList(navigationHistory) &&
    !home.containsOnlyBootstrapScreens()
}

private fun List<ContainerTreeKey>.containsOnlyBootstrapScreens(): Boolean {
  // An empty list returns false, so an empty home stack never counts as bootstrap-only.
  return this.isNotEmpty() && this.all { it is BootstrapTreeKey || it is BlockingBootstrapTreeKey || it is WaitForBootstrap }
}

/**
 * Yields a builder seeded with the home stack, so callers can push more keys before building.
 */
fun Home.buildUpon(
  currentHistory: History?
): History.Builder =
  History.emptyBuilder()
    .addAll(getHomeScreens(currentHistory))

fun Home.getHomeHistory(
  currentHistory: History?
): History {
  return buildUpon(currentHistory).build()
}
