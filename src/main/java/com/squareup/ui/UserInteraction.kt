package com.squareup.ui

import io.reactivex.Observable

/**
 * Tracks user interaction on the screen.
 */
interface UserInteraction {
  fun onUserInteraction()

  /**
   * Emits Unit, so subscribers learn that an interaction happened, not which.
   */
  val userInteractions: Observable<Unit>
}
