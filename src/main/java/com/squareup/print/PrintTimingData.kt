package com.squareup.print

import com.squareup.util.Clock
import shadow.timber.log.Timber

/**
 * Mutable timing information for a print attempt, updated as the print moves through its events.
 * [EMPTY_INSTANCE] is a shared instance with no recorded events.
 */
data class PrintTimingData(
  private var lastEventTimestampMs: Long = 0,
  private var lastEvent: Event? = null,
  var totalFromEnqueuedToFinishedMs: Long = 0,
  var enqueuedToConnectAttemptMs: Long = 0,
  var sentDataToFinishedMs: Long = 0,
  /**
   * A record of how long we spent between connect events. May be empty if a print never retries.
   * This technically exposes an internal state of this class, so use carefully.
   */
  val connectAttemptIntervalsMs: MutableList<Long> = mutableListOf()
) {
  /**
   * Starts at Long.MIN_VALUE, so a duration taken before any enqueuing call overflows and is
   * meaningless.
   */
  constructor() : this(Long.MIN_VALUE, null, 0, 0, 0, mutableListOf())

  /**
   * These methods all receive the clock and use it to track event times and derive the durations
   * for event types.
   */
  fun enqueuing(clock: Clock) {
    lastEventTimestampMs = clock.currentTimeMillis
    // A repeated enqueue keeps the running total, but the timestamp has already restarted, so the
    // gap is never counted.
    if (lastEvent == null) {
      totalFromEnqueuedToFinishedMs = 0
    } else {
      Timber.d("Unexpected enqueue timing event: $this")
    }
    lastEvent = Event.ENQUEUEING
  }

  fun connecting(clock: Clock) {
    val currentTimestamp = clock.currentTimeMillis
    val durationMs = currentTimestamp - lastEventTimestampMs
    lastEventTimestampMs = currentTimestamp
    // Every event adds the time since the previous one. For example, enqueue at 1000, connect at
    // 1200, send at 1500 and finish at 1900 give a total of 900, enqueuedToConnectAttemptMs 200,
    // intervals [300] and sentDataToFinishedMs 400.
    totalFromEnqueuedToFinishedMs += durationMs
    when (lastEvent) {
      Event.ENQUEUEING -> {
        enqueuedToConnectAttemptMs = durationMs
        lastEvent = Event.CONNECTING
      }
      Event.CONNECTING -> {
        connectAttemptIntervalsMs.add(durationMs)
        lastEvent = Event.CONNECTING
      }
      else -> {
        Timber.d("Unexpected connecting timing event: $this")
        lastEvent = Event.CONNECTING
      }
    }
  }

  fun sendingDataToPrinter(clock: Clock) {
    val currentTimestamp = clock.currentTimeMillis
    val durationMs = currentTimestamp - lastEventTimestampMs
    lastEventTimestampMs = currentTimestamp

    totalFromEnqueuedToFinishedMs += durationMs
    when (lastEvent) {
      // No connecting event was recorded before sending data
      Event.ENQUEUEING -> {
        // The elapsed time still goes into the total.
        enqueuedToConnectAttemptMs = SKIPPED_CONNECTION
        lastEvent = Event.SENDING_DATA
      }
      Event.CONNECTING -> {
        connectAttemptIntervalsMs.add(durationMs)
        lastEvent = Event.SENDING_DATA
      }
      else -> {
        Timber.d("Unexpected sending data to printer timing event: $this")
        lastEvent = Event.SENDING_DATA
      }
    }
  }

  fun finished(clock: Clock) {
    val currentTimestamp = clock.currentTimeMillis
    val durationMs = currentTimestamp - lastEventTimestampMs
    lastEventTimestampMs = currentTimestamp
    totalFromEnqueuedToFinishedMs += durationMs
    when (lastEvent) {
      Event.SENDING_DATA -> {
        sentDataToFinishedMs = durationMs
        lastEvent = Event.FINISHED
      }
      Event.CONNECTING -> {
        connectAttemptIntervalsMs.add(durationMs)
        lastEvent = Event.FINISHED
      }
      // Enqueue straight to finish is counted only in the total.
      Event.ENQUEUEING -> {
        lastEvent = Event.FINISHED
      }
      else -> {
        Timber.d("Unexpected finished timing event: $this")
        lastEvent = Event.FINISHED
      }
    }
  }

  companion object {
    /** Marks that no connect attempt was recorded before data was sent. */
    private const val SKIPPED_CONNECTION = -1L

    /**
     * Shared by all callers, and the event methods mutate it, so each print attempt needs its own
     * instance.
     */
    val EMPTY_INSTANCE = PrintTimingData()
  }
}
