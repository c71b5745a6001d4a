@file:JvmName("DelegatingTouchEventsWindowCallbackKt")

package com.squareup.log.touch

import android.app.Activity
import android.view.MotionEvent

/**
 * Wraps the window callback so touch events reach [touchEventCallback] first.
 */
fun Activity.handleTouchEvent(
  touchEventCallback: (MotionEvent) -> Boolean
) {
  // Wraps whatever callback is current, so a second call chains wrappers, and an inner callback
  // only sees events the outer one returned false for.
  window.callback = DelegatingTouchEventsWindowCallback(window.callback, touchEventCallback)
}
