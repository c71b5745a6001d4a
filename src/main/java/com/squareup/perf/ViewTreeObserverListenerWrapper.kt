package com.squareup.perf

import android.view.ViewTreeObserver

/**
 * Provides an utility to wrap different callback available in [android.view.ViewTreeObserver].
 */
interface ViewTreeObserverListenerWrapper<T> {
  /**
   * Method that calls the actual [ViewTreeObserver.add[Callback]Listener] method.
   */
  fun addListener(viewTreeObserver: ViewTreeObserver, listener: T)

  /**
   * Method that calls the actual [ViewTreeObserver.remove[Callback]Listener] method.
   */
  fun removeListener(viewTreeObserver: ViewTreeObserver, listener: T)

  /**
   * Method that wraps a listener allowing a block of code to be executed on the original
   * [ViewTreeObserver] callback.
   */
  fun wrap(callback: () -> Unit): T
}
