/*
 * Hands each NavigationLog to relay subscribers and then flattens it into one "NAVIGATION"
 * breadcrumb. The first destination supplies the base direction, origin and destination
 * attributes. Every later destination is treated as a redirect and adds its attributes under
 * index-suffixed keys, so a single breadcrumb describes the whole redirect chain.
 */
package com.squareup.container

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.crash.Breadcrumb
import io.reactivex.Observable

/**
 * Publishes navigation events and records them as breadcrumbs.
 */
object NavigationLogger {
  private val navigationRelay: PublishRelay<NavigationLog> = PublishRelay.create()

  /**
   * An observable containing navigation events that occurred.
   */
  val navigation: Observable<NavigationLog> = navigationRelay

  /**
   * Publishes the navigation and drops it as a breadcrumb.
   */
  internal fun onNavigate(
    navigation: NavigationLog
  ) {
    // Subscribers receive the event before the breadcrumb is dropped.
    navigationRelay.accept(navigation)
    logAsBreadcrumb(navigation)
  }

  private fun logAsBreadcrumb(navigation: NavigationLog) {
    // The destinations list must not be empty, because first() throws on an empty list.
    val firstDestination = navigation.destinations.first()
    var currentDirection = firstDestination.direction
    val breadcrumbAttributes = mutableMapOf(
        "direction" to currentDirection,
        "origin" to asBreadcrumbAttribute(navigation.originHistory),
        "destination" to asBreadcrumbAttribute(firstDestination.newHistory))
    // The suffix is empty for the first redirect, then "-2", "-3" and so on: for four destinations
    // the keys are REDIRECT, REDIRECT-2 and REDIRECT-3.
    navigation.destinations.drop(1).forEachIndexed { index, destination ->
      val logSuffix = if (index == 0) "" else "-${index + 1}"
      breadcrumbAttributes["REDIRECT$logSuffix"] = destination.redirectStepLog
      // A direction key is only added when the direction differs from the last one recorded, so a
      // chain that keeps the same direction logs it once.
      if (destination.direction != currentDirection) {
        currentDirection = destination.direction
        breadcrumbAttributes["direction$logSuffix"] = currentDirection
      }
      breadcrumbAttributes["newDestination$logSuffix"] = asBreadcrumbAttribute(destination.newHistory)
    }
    Breadcrumb.drop("NAVIGATION", breadcrumbAttributes)
  }

  /**
   * A history ["Home", "Detail"] becomes "Home > Detail".
   */
  private fun asBreadcrumbAttribute(history: List<String>) = history.joinToString(" > ")

  /**
   * A single navigation.
   */
  data class NavigationLog(
    val originHistory: List<String>,
    val destinations: List<DestinationLog>
  )

  /**
   * The log of a particular navigation within the [NavigationLog].
   */
  data class DestinationLog(
    val direction: String,
    val newHistory: List<String>,
    val redirectStepLog: String
  )
}
