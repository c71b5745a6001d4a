package com.squareup.container

import shadow.com.squareup.workflow.Orientation

/**
 * Marks a screen as wanting the activity
 * to lock to a particular orientation.
 */
interface LocksOrientation {
  /**
   * Phones and tablets each lock to their own orientation.
   */
  val orientationForPhone: Orientation
  val orientationForTablet: Orientation
}
