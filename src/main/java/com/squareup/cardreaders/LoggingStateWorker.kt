/*
 * Runs as a workflow worker that emits every R12State value published on a ConnectionEvents
 * logging-state stream.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ble.ConnectionEvents
import com.squareup.cardreader.ble.R12State
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.PublisherWorker

private class LoggingStateWorker(
  private val events: ConnectionEvents
) : PublisherWorker<R12State>() {

  /**
   * Matches only itself, so two workers over the same events are never treated as the same work.
   */
  override fun doesSameWorkAs(otherWorker: Worker<*>) = otherWorker === this

  /**
   * BUFFER keeps every state when the consumer falls behind, without dropping any.
   */
  override fun runPublisher(): Flowable<R12State> =
    events.loggingState.toFlowable(BackpressureStrategy.BUFFER)
}
