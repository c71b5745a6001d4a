package com.squareup.eventstream

import android.os.SystemClock
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField

internal class EventStore<T: Any> (
  private val queue: EventQueue<T>,
  private val scheduler: JobBatchScheduler,
  private val clock: EventStore.Clock
) {
  interface Clock {
    fun uptimeMillis(): Long

    companion object {
      @JvmField val REAL: Clock = object : Clock {
        override fun uptimeMillis(): Long = SystemClock.uptimeMillis()
      }
    }
  }

  /**
   * With 0, the first log() schedules an upload once uptime exceeds a minute.
   */
  private var lastBatchScheduleUptimeMillis = 0L

  fun log(item: T) {
    // For faster initial upload we are batching by upload time or time since last upload.
    // The else condition may never be satisfied, but if there is a very high burst of events,
    // we attempt to upload when queue size hits a threshold
    if ((clock.uptimeMillis() - lastBatchScheduleUptimeMillis
            >= MAX_QUEUE_AGE_MILLIS)
        || (queue.size() + 1 >= BATCH_SIZE)) {
      // The +1 counts the item being added, so with 999 queued the 1000th item triggers an upload.
      scheduleBatchUpload()
    }
    queue.add(item)
  }

  fun logBlocking(item: T) {
    // Blocks until the item is written, so a job started right after can see it.
    queue.addBlocking(item)
    scheduleBatchUpload()
  }

  private fun scheduleBatchUpload() {
    lastBatchScheduleUptimeMillis = clock.uptimeMillis()
    scheduler.startNow()
  }

  fun shutdown() {
    queue.shutdown()
    scheduler.shutdown()
  }

  companion object {
    const val BATCH_SIZE = 1000
    @JvmField val MAX_QUEUE_AGE_MILLIS = TimeUnit.MINUTES.toMillis(1)
  }
}
