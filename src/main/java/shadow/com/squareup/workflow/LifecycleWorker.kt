/*
 * Turns a worker into start and stop callbacks: its flow never emits, calls onStarted when
 * collected, suspends until cancelled, then calls onStopped.
 */
package shadow.com.squareup.workflow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Implement a [Worker] by overriding [onStarted] and [onStopped].
 */
public abstract class LifecycleWorker : Worker<Nothing> {
  final override fun run(): Flow<Nothing> = flow {
    onStarted()
    try {
      // Work forever.
      suspendCancellableCoroutine<Nothing> { }
    } finally {
      onStopped()
    }
  }

  /**
   * Any two instances of the same concrete class count as doing the same work.
   */
  override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean = otherWorker::class == this::class

  open fun onStarted() {
  }

  open fun onStopped() {
  }
}
