package com.squareup.container

/**
 * Tracks whether a screen's scope is current and whether its view is attached.
 */
data class ScreenScopeState(
  var isCurrent: Boolean = false,
  var isViewAttached: Boolean = false
)
