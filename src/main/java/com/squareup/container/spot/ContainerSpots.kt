package com.squareup.container.spot

import android.view.View
import com.squareup.container.ContainerTreeKey
import shadow.flow.Direction

/**
 * Spot helpers backed by a default [SpotHelper].
 */
public object ContainerSpots {
  /**
   * Uses the default key lookup, so every view passed in needs a context whose Path is a
   * ContainerTreeKey, or the cast throws.
   */
  private val helper = SpotHelper()

  /**
   * Infers the right spot for a transition between two view hierarchies.
   */
  @JvmStatic public fun whereAreWeGoing(
    oldChild: View?,
    newChild: View,
    direction: Direction
  ): Spot = helper.whereAreWeGoing(oldChild, newChild, direction)

  public fun isEnteringFullScreen(
    fromScreen: ContainerTreeKey?,
    toScreen: ContainerTreeKey,
    direction: Direction
  ): Boolean = helper.isEnteringFullScreen(fromScreen, toScreen, direction)
}
