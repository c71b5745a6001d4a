/*
 * Publishes a BLE connection's state changes as a workflow worker, buffering every state the
 * consumer has not yet taken. Two workers count as the same work only when they are the same
 * instance.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ble.ConnectionEvents
import com.squareup.cardreader.ble.ConnectionState
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.rx2.PublisherWorker

private class ConnectionStateWorker(
  private val events: ConnectionEvents
) : PublisherWorker<ConnectionState>() {
  override fun runPublisher(): Flowable<ConnectionState> {
    return events.connectionState.toFlowable(BackpressureStrategy.BUFFER)
  }
  override fun doesSameWorkAs(otherWorker: Worker<*>) = otherWorker === this
}
