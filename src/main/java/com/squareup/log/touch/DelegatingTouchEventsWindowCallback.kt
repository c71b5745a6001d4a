/*
 * Wraps an existing Window.Callback so that each touch MotionEvent reaches touchEventCallback
 * before the wrapped callback. A true result from touchEventCallback marks the touch as consumed
 * and stops it there, while false passes it on to delegate. Every other callback, including
 * generic and trackball motion, is forwarded to delegate unchanged along with its return value.
 * handleTouchEvent installs the wrapper by replacing an activity window's callback with one built
 * around the previous callback.
 */
package com.squareup.log.touch

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * Sends touch motion events to [touchEventCallback] instead of forwarding to original
 * [Window.Callback.dispatchTouchEvent] if a touch event was handled.
 */
internal class DelegatingTouchEventsWindowCallback(
  private val delegate: Window.Callback,
  private val touchEventCallback: (MotionEvent) -> Boolean
) : Window.Callback {
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    // touchEventCallback runs first, so it sees each touch before the window's original handling.
    return if (!touchEventCallback(event)) {
      // The delegate's result becomes this method's result, as if no wrapper were present.
      delegate.dispatchTouchEvent(event)
    } else {
      // Reporting true tells the window the touch was handled, so the delegate never sees it.
      true
    }
  }

  /**
   * Generic motion events bypass touchEventCallback.
   */
  override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
    return delegate.dispatchGenericMotionEvent(event)
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    return delegate.dispatchKeyEvent(event)
  }

  override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
    return delegate.dispatchKeyShortcutEvent(event)
  }

  override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
    return delegate.dispatchPopulateAccessibilityEvent(event)
  }

  /**
   * Trackball events are MotionEvents too, yet they skip touchEventCallback as well.
   */
  override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
    return delegate.dispatchTrackballEvent(event)
  }

  override fun onActionModeFinished(mode: ActionMode) {
    delegate.onActionModeFinished(mode)
  }

  override fun onActionModeStarted(mode: ActionMode) {
    delegate.onActionModeStarted(mode)
  }

  /**
   * Window attach and detach reach delegate exactly as they would without the wrapper.
   */
  override fun onAttachedToWindow() {
    delegate.onAttachedToWindow()
  }

  override fun onContentChanged() {
    delegate.onContentChanged()
  }

  override fun onCreatePanelMenu(
    featureId: Int,
    menu: Menu
  ): Boolean {
    return delegate.onCreatePanelMenu(featureId, menu)
  }

  override fun onCreatePanelView(featureId: Int): View? {
    return delegate.onCreatePanelView(featureId)
  }

  override fun onDetachedFromWindow() {
    delegate.onDetachedFromWindow()
  }

  override fun onMenuItemSelected(
    featureId: Int,
    item: MenuItem
  ): Boolean {
    return delegate.onMenuItemSelected(featureId, item)
  }

  override fun onMenuOpened(
    featureId: Int,
    menu: Menu
  ): Boolean {
    return delegate.onMenuOpened(featureId, menu)
  }

  override fun onPanelClosed(
    featureId: Int,
    menu: Menu
  ) {
    delegate.onPanelClosed(featureId, menu)
  }

  override fun onPreparePanel(
    featureId: Int,
    view: View?,
    menu: Menu
  ): Boolean {
    return delegate.onPreparePanel(featureId, view, menu)
  }

  override fun onSearchRequested(): Boolean {
    return delegate.onSearchRequested()
  }

  override fun onSearchRequested(searchEvent: SearchEvent): Boolean {
    return delegate.onSearchRequested(searchEvent)
  }

  override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams) {
    delegate.onWindowAttributesChanged(attrs)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    delegate.onWindowFocusChanged(hasFocus)
  }

  override fun onWindowStartingActionMode(callback: ActionMode.Callback): ActionMode? {
    return delegate.onWindowStartingActionMode(callback)
  }

  /**
   * Both onWindowStartingActionMode overloads forward to the matching delegate overload and pass a
   * null result through.
   */
  override fun onWindowStartingActionMode(
    callback: ActionMode.Callback,
    type: Int
  ): ActionMode? {
    return delegate.onWindowStartingActionMode(callback, type)
  }
}
