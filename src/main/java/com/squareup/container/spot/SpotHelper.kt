/*
 * Chooses how a screen change should animate and runs that animation. Each view is mapped to its
 * ContainerTreeKey through keyForView, and whereAreWeGoing checks these keys in a fixed order:
 * first the cases with no motion, then crossings of card or full-screen boundaries, then a spot
 * the view or key declares, and finally a default. The companion object builds and starts the
 * chosen Spot's animations once the incoming view is measured. It also decides which child is
 * drawn on top.
 */
package com.squareup.container.spot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View
import android.view.ViewGroup
import com.squareup.container.ContainerTreeKey
import com.squareup.container.VisualTransitionListener
import com.squareup.container.layer.CardScreen
import com.squareup.util.Objects
import com.squareup.util.OnMeasuredCallback
import com.squareup.util.Views
import shadow.flow.Direction
import shadow.flow.Direction.BACKWARD
import shadow.flow.Direction.FORWARD
import shadow.flow.Direction.REPLACE
import shadow.flow.path.Path

/**
 * Picks [Spot]s for view transitions and runs their animations.
 */
public class SpotHelper(
  private val keyForView: (View) -> ContainerTreeKey = { Path.get(it.context) as ContainerTreeKey }
) {

  /**
   * Infers the right spot for a transition between two view hierarchies.
   */
  public fun whereAreWeGoing(
    oldChild: View?,
    newChild: View,
    direction: Direction
  ): Spot =
    when {
      // The first matching branch wins, so these HERE cases take priority over the BELOW rules. A
      // first view (null oldChild) or a REPLACE never animates, even if it enters a card.
      Spot.SUPPRESS_ANIMATIONS_FOR_TESTS ||
          oldChild == null ||
          direction === REPLACE ||
          isEnteringFullScreen(oldChild, newChild, direction) -> Spots.HERE

      // Example: going FORWARD from a non-card key to a CardScreen key returns BELOW, unless the
      // new key also enters a ModalBodyScreen scope, which the branch above has already answered
      // with HERE.
      isCrossingCardBoundary(oldChild, newChild, direction) ||
          isExitingFullScreen(oldChild, newChild) -> Spots.BELOW

      else -> getCustomSpot(if (direction === FORWARD) newChild else oldChild) ?: DEFAULT_SPOT
    }

  // A null fromView gives false. Only leaving a ModalBodyScreen scope for a key outside one
  // counts, whatever the direction.
  private fun isExitingFullScreen(
    fromView: View?,
    toView: View
  ): Boolean {
    val fromScope = fromView?.let(keyForView)
    val toScope = keyForView(toView)

    val toFullScreen = toScope.isInScopeOf(ModalBodyScreen::class.java)
    return fromScope != null && fromScope.isInScopeOf(ModalBodyScreen::class.java) && !toFullScreen
  }

  private fun isEnteringFullScreen(
    oldChild: View,
    newChild: View,
    direction: Direction
  ) = isEnteringFullScreen(keyForView(oldChild), keyForView(newChild), direction)

  /**
   * True when moving forward into a [ModalBodyScreen] scope from outside of one.
   */
  public fun isEnteringFullScreen(
    fromScreen: ContainerTreeKey?,
    toScreen: ContainerTreeKey,
    direction: Direction
  ): Boolean = toScreen.isInScopeOf(ModalBodyScreen::class.java) &&
      (fromScreen == null || !fromScreen.isInScopeOf(ModalBodyScreen::class.java)) &&
      direction === FORWARD

  // Example: old is not a card and new is a card. FORWARD gives true, while BACKWARD gives false
  // because it needs the old key to be the card.
  private fun isCrossingCardBoundary(
    oldView: View,
    newView: View,
    direction: Direction
  ): Boolean {
    val oldCard = keyForView(oldView)
    val newCard = keyForView(newView)

    val oldIsCard = Objects.isAnnotated(oldCard, CardScreen::class.java)
    val newIsCard = Objects.isAnnotated(newCard, CardScreen::class.java)

    return oldIsCard != newIsCard && (direction === FORWARD && newIsCard ||
        direction === BACKWARD && oldIsCard)
  }

  // A view that is itself a HasSpot wins over its key. If neither declares a spot, the result is
  // null and the caller falls back to DEFAULT_SPOT.
  private fun getCustomSpot(view: View): Spot? {
    return when (view) {
      is HasSpot -> view.getSpot(view.context)
      else -> keyForView(view).let { if (it is HasSpot) it.getSpot(view.context) else null }
    }
  }

  public companion object {
    private val DEFAULT_SPOT = Spots.RIGHT_STABLE_ACTION_BAR

    /**
     * Once [to] is measured, runs the enter and exit animations of [spot] and calls
     * [onAnimationEnd] when the animation has finished.
     */
    @JvmStatic public fun runAnimation(
      spot: Spot,
      container: ViewGroup,
      from: View,
      to: View,
      direction: Direction,
      onAnimationEnd: () -> Unit
    ) {
      // The AnimatorSet is built inside the callback, so it is created only after `to` has a
      // measured width and height.
      Views.waitForMeasure(to, object : OnMeasuredCallback {
        override fun onMeasured(
          view: View,
          width: Int,
          height: Int
        ) {
          val animation = AnimatorSet()
          // Enter and exit animations go into the same set and start together. Both receive `to`
          // and `from` in the same order.
          spot.addEnterAnimation(animation, container, to, from, flowToSpotDirection(direction))
          spot.addExitAnimation(animation, container, to, from, flowToSpotDirection(direction))
          animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
              (to as? VisualTransitionListener)?.onStartVisualTransition()
            }

            // The caller's callback runs only after every animation in the set has ended.
            override fun onAnimationEnd(animation: Animator) {
              onAnimationEnd.invoke()
            }
          })
          animation.start()
        }
      })
    }

    /**
     * Returns the child to draw on top, or null if neither needs to be.
     */
    @JvmStatic public fun findTopChild(
      direction: Direction,
      newView: View,
      oldView: View,
      spot: Spot
    ): View? {
      return when {
        // A forced outgoing view takes precedence over overlay handling. An overlay spot puts the
        // new view on top going FORWARD and the old view on top otherwise.
        spot.forceOutgoingViewOnTop(flowToSpotDirection(direction), newView, oldView) -> oldView
        spot.isOverlay -> if (direction === FORWARD) newView else oldView
        else -> null
      }
    }

    /** The [Spot.Direction] of a [flow Direction][Direction]. */
    @JvmStatic public fun flowToSpotDirection(direction: Direction): Spot.Direction {
      // Any direction other than FORWARD, including REPLACE, maps to BACKWARD.
      return if (direction === FORWARD) Spot.Direction.FORWARD else Spot.Direction.BACKWARD
    }
  }
}
