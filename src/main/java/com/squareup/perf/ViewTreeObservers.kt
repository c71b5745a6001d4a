package com.squareup.perf

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import java.lang.ref.WeakReference

/**
 * Utility that helps handling a similar pattern of callbacks available in
 * [android.view.ViewTreeObserver].
 *
 * These callbacks are sometimes not available since they might be tied to the Decor View, around
 * [Window.onContentChanged] time.
 *
 * For that [WindowOnContentChangeCallback] extends [Window.Callback] with a new block of code in
 * [Window.Callback.onContentChanged] that, upon first invocation, add the listener to
 * [ViewTreeObserver].
 */
object ViewTreeObservers {
  /**
   * Method that helps adding [ViewTreeObserver] listeners.
   *
   * @param window: [Window] where to find the root [View][android.view.View]
   * @param wrapper A [ViewTreeObserverListenerWrapper]
   * @param callback the block code executed upon the callback received from
   * [ViewTreeObserverListenerWrapper.wrap] upon first invocation.
   */
  fun <T : Any> installListener(
    window: Window,
    wrapper: ViewTreeObserverListenerWrapper<T>,
    callback: () -> Unit
  ) {
    // Attaches to the decor view's root, so it can only run once the decor view exists.
    fun listenOnViewTreeObserver() {
      val rootView = window.decorView.rootView
      // Held weakly so the listener does not keep the root view alive, and cleared after the first
      // call.
      val weakRootView = WeakReference(rootView)
      // The wrapped callback can fire again before removal takes effect; this flag keeps callback
      // to a single run.
      var wasRemoved = false
      // lateinit lets the wrapped block refer to the listener it belongs to, so it can remove
      // itself.
      lateinit var listener: T
      listener = wrapper.wrap {
        if (wasRemoved) return@wrap
        wasRemoved = true

        weakRootView.get()?.let {
          weakRootView.clear()

          // Least damage mitigation if there is a leak in the target Window
          it.viewTreeObserver.takeIf { it.isAlive }?.let {
            wrapper.removeListener(it, listener)
          }
        }

        callback()
      }
      rootView.onViewTreeObserverReady {
        wrapper.addListener(it, listener)
      }
    }

    // Add listener right away if possible to avoid requiring creating a callback and register it
    // unnecessarily.
    if (window.peekDecorView() == null) {
      // With no decor view yet, wait for the window's content to change. Returning false drops
      // this block after its first run.
      with(WindowOnContentChangeCallback) {
        window.onContentChanged {
          listenOnViewTreeObserver()
          false
        }
      }
    } else {
      listenOnViewTreeObserver()
    }
  }

  val handler = Handler(Looper.getMainLooper())
}

/**
 * When the [ViewTreeObserver] belonging to [this] view is ready, execute [block].
 */
@Suppress("DEPRECATION")
internal fun View.onViewTreeObserverReady(block: (ViewTreeObserver) -> Unit) {
  // A dead observer gets one retry on the main looper. The posted block reads viewTreeObserver
  // again, and if it is still not alive, block never runs.
  viewTreeObserver.takeIf { it.isAlive }?.let(block)
      ?: ViewTreeObservers.handler.post { viewTreeObserver.takeIf { it.isAlive }?.let(block) }
}
