/*
 * Builds a ConstraintSet for one ConstraintLayout and tracks ids of invisible helper views.
 * Callers generate ids, register helpers, fill constraintSet, then call applyConstraintSet; reset
 * starts a fresh set and removes the helpers.
 */
package com.squareup.ui.blueprint.core

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Holds state necessary to apply a list of items to a [ConstraintLayout].
 */
abstract class UpdateContext constructor(
  val constraintLayout: ConstraintLayout
) {

  var constraintSet = ConstraintSet()
    private set

  private var fakeIds = false
  private var nextId = 1
  private val helperViews = mutableListOf<Int>()

  private var constraintSetFactory: () -> ConstraintSet = {
    ConstraintSet()
  }

  /**
   * Fake ids count up from startId, so 100 yields 100, 101 and so on instead of
   * View.generateViewId.
   */
  fun useFakeIds(startId: Int) {
    nextId = startId
    fakeIds = true
  }

  fun useConstraintSetFactory(factory: () -> ConstraintSet) {
    constraintSetFactory = factory
    // Resets so that the new factory's set replaces the current one at once.
    reset()
  }

  fun createView(id: Int) {
    helperViews += id
  }

  fun generateViewId(): Int {
    return if (fakeIds) nextId++ else View.generateViewId()
  }

  open fun reset() {
    constraintSet = constraintSetFactory()
    // Removes the helper views added by applyConstraintSet().
    helperViews.map { constraintLayout.findViewById<View>(it) }
        .forEach {
          constraintLayout.removeView(it)
        }
    helperViews.clear()
  }

  fun applyConstraintSet() {
    helperViews.forEach { id ->
      val view = View(constraintLayout.context)
      view.id = id
      constraintLayout.addView(view)
      // Helpers only anchor constraints, so they stay invisible.
      constraintSet.setVisibility(id, View.INVISIBLE)
    }
    constraintSet.applyTo(constraintLayout)
  }
}
