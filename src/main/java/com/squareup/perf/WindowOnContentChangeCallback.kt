/*
 * Wraps a window's existing Window.Callback so that extra blocks run whenever the window's content
 * changes. Every other callback is passed straight through to the wrapped one. The companion
 * extension installs at most one wrapper per window: it reuses a wrapper that is already in place,
 * then appends a block to that wrapper's list. onContentChanged runs the blocks, keeps only those
 * that return true for later changes, and then forwards the call to the delegate.
 */
package com.squareup.perf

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
 * This implementation of [Window.Callback] handles [Window.Callback.onContentChanged] with a
 * different implementation and forwards all other calls to the [delegate].
 */
class WindowOnContentChangeCallback(
  private val delegate: Window.Callback
) : Window.Callback {
  /**
   * Blocks run in the order they were added, and only blocks that return true remain for the next
   * content change.
   */
  val onContentChangedCallbacks = mutableListOf<() -> Boolean>()

  /**
   * Runs every callback from [onContentChangedCallbacks], drops those that return false so they
   * are executed only once, then forwards the call to the [delegate].
   */
  override fun onContentChanged() {
    // Each block runs once per call, in list order, and removeAll drops every block that returns
    // false. A block like the one ViewTreeObservers registers, which returns false, therefore
    // fires on the first content change only.
    onContentChangedCallbacks.removeAll { !it() }
    // The delegate is notified after the blocks and is still called when the list is empty.
    delegate.onContentChanged()
  }

  /**
   * This and every override below forward to the delegate unchanged and return its result.
   */
  override fun dispatchGenericMotionEvent(event: MotionEvent?) =
    delegate.dispatchGenericMotionEvent(event)

  override fun dispatchKeyEvent(event: KeyEvent?) = delegate.dispatchKeyEvent(event)

  override fun dispatchKeyShortcutEvent(event: KeyEvent?) = delegate.dispatchKeyShortcutEvent(event)

  override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?) =
    delegate.dispatchPopulateAccessibilityEvent(event)

  override fun dispatchTouchEvent(ev: MotionEvent?) = delegate.dispatchTouchEvent(ev)

  override fun dispatchTrackballEvent(ev: MotionEvent?) = delegate.dispatchTrackballEvent(ev)

  override fun onActionModeFinished(mode: ActionMode) {
    delegate.onActionModeFinished(mode)
  }

  override fun onActionModeStarted(mode: ActionMode) {
    delegate.onActionModeStarted(mode)
  }

  override fun onAttachedToWindow() = delegate.onAttachedToWindow()

  override fun onCreatePanelMenu(featureId: Int, menu: Menu?) =
    delegate.onCreatePanelMenu(featureId, menu)

  override fun onCreatePanelView(featureId: Int) = delegate.onCreatePanelView(featureId)

  override fun onDetachedFromWindow() = delegate.onDetachedFromWindow()

  override fun onMenuItemSelected(featureId: Int, item: MenuItem?) =
    delegate.onMenuItemSelected(featureId, item)

  override fun onMenuOpened(featureId: Int, menu: Menu?) = delegate.onMenuOpened(featureId, menu)

  override fun onPanelClosed(featureId: Int, menu: Menu?) {
    delegate.onPanelClosed(featureId, menu)
  }

  override fun onPreparePanel(featureId: Int, view: View?, menu: Menu?) =
    delegate.onPreparePanel(featureId, view, menu)

  override fun onSearchRequested() = delegate.onSearchRequested()

  override fun onSearchRequested(searchEvent: SearchEvent?) =
    delegate.onSearchRequested(searchEvent)

  override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
    delegate.onWindowAttributesChanged(attrs)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    delegate.onWindowFocusChanged(hasFocus)
  }

  override fun onWindowStartingActionMode(callback: ActionMode.Callback?) =
    delegate.onWindowStartingActionMode(callback)

  override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int) =
    delegate.onWindowStartingActionMode(callback, type)

  companion object {
    internal fun Window.onContentChanged(block: () -> Boolean) {
      // Checking the current callback avoids nesting a second wrapper, which would split the
      // blocks across two lists.
      val currentCallback = callback
      val onContentChangedCallbacks = when (currentCallback) {
        is WindowOnContentChangeCallback -> currentCallback.onContentChangedCallbacks
        else -> {
          // Wrap the current callback so it keeps receiving every call.
          WindowOnContentChangeCallback(currentCallback).also {
            // From here on the window calls the wrapper, and the previous callback keeps receiving
            // calls through delegate.
            callback = it
          }.onContentChangedCallbacks
        }
      }

      // A block added after the content has already changed runs only on a later onContentChanged
      // call.
      onContentChangedCallbacks.add(block)
    }
  }
}
