/*
 * Supplies a MainThread whose methods drop every runnable yet report normal results: it is never
 * shut down and always finishes waiting at once.
 */
package com.squareup.cardreaders.reverse

import com.squareup.thread.executor.MainThread

import java.util.concurrent.TimeUnit

/**
 * A [MainThread] that never runs anything.
 */
class NoOpMainThread : MainThread {
  override fun post(runnable: Runnable) { return }
  override fun cancel(runnable: Runnable) { return }
  override fun execute(runnable: Runnable) { return }
  /**
   * Returns true even though the runnable is discarded.
   */
  override fun executeDelayed(runnable: Runnable, delayMillis: Long) = true
  override fun shutdown() { return }
  override fun isShutdown() = false
  override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
}
