/*
 * Keeps a file-backed queue of events and runs every file operation as a task on the given
 * executor. An atomic counter mirrors the item count, so size() never touches the file.
 * Construction blocks until the file is opened, or recreated after an IOException, and the counter
 * is seeded. An add is refused and counted as a drop when the byte or item limit is reached. A
 * FileException counts all queued items as dropped, zeroes the counter and swaps in a fresh queue.
 */
package com.squareup.eventstream

import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import shadow.com.squareup.tape.FileException
import shadow.com.squareup.tape.FileObjectQueue

internal class EventQueue<T> @Throws(IllegalStateException::class) constructor(
  private val queueFactory: QueueFactory<T>,
  private val logger: EventStreamLog,
  private val queueExecutor: ExecutorService,
  private val droppedEventCounter: DroppedEventCounter,
  private val maxByteSize: Int,
  private val maxItemCount: Int
) {
  @Volatile private lateinit var queue: FileObjectQueue<T>
  /**
   * Read without a task, so it can lag behind tasks still pending.
   */
  private val size = AtomicInteger()

  init {
    try {
      size.set(queueExecutor.submit<Int> {
        queue = try {
          queueFactory.create()
        } catch (e: IOException) {
          droppedEventCounter.add(1, DroppedEventCounter.DropType.QUEUE_CREATION_FAILURE)
          logger.report(e)
          queueFactory.recreate(e)
        }
        queue.size()
      }.get())
    } catch (e: Exception) {
      // Any failure here, including an interrupted get or recreate's IllegalStateException, is
      // wrapped.
      throw IllegalStateException("Could not create queue", e)
    }
  }

  /**
   * Clean up resources. Tasks already submitted run before the queue file is closed, then the
   * queue executor shuts down.
   */
  fun shutdown() {
    val function = queue::close
    queueExecutor.submit(Runnable(function))
    // Tasks submitted earlier still run, so the close is queued after them.
    queueExecutor.shutdown()
  }

  fun size(): Int {
    return size.get()
  }

  /**
   * Blocks thread until queue peek task completes
   */
  @Throws(IllegalStateException::class)
  fun peekBlocking(max: Int): List<T> {
    try {
      return queueExecutor.submit<List<T>> {
        try {
          // Entries are not removed here; remove(count) deletes them once the caller is done.
          return@submit queue.peek(max)
        } catch (e: FileException) {
          handleQueueFailure(e)
          // The replaced queue starts empty, so nothing is returned.
          return@submit listOf<T>()
        }
      }.get()
    } catch (e: IllegalStateException) {
      throw e
    } catch (e: Exception) {
      // Exceptions thrown inside the task arrive wrapped in ExecutionException and end up here.
      throw RuntimeException("Unexpected exception", e)
    }

  }

  fun add(entry: T) {
    queueExecutor.execute({ addFromQueueThread(entry) })
  }

  fun addBlocking(entry: T) {
    try {
      queueExecutor.submit(Callable<Void?> {
        addFromQueueThread(entry)
        null
      }).get()
    } catch (e: Exception) {
    }

  }

  private fun addFromQueueThread(entry: T) {
    val queueFileLength = queueFactory.queueFileLength()
    // Uses the file length before this entry is written, so the file can pass the limit by one
    // entry.
    if (queueFileLength > maxByteSize) {
      droppedEventCounter.add(1, DroppedEventCounter.DropType.MAX_BYTES)
      return
    }
    // For example, with maxItemCount 500 and 500 counted, the entry is dropped.
    if (size() >= maxItemCount) {
      droppedEventCounter.add(1, DroppedEventCounter.DropType.MAX_ITEMS)
      return
    }

    try {
      queue.add(entry)
      size.incrementAndGet()
    } catch (e: FileException) {
      handleQueueFailure(e)
      // Retried once on the fresh queue; a second FileException escapes the task.
      queue.add(entry)
      size.incrementAndGet()
    }

  }

  fun remove(count: Int) {
    queueExecutor.execute {
      try {
        for (i in 0 until count) {
          queue.remove()
          // If a failure stops the loop partway, handleQueueFailure zeroes the counter anyway.
          size.decrementAndGet()
        }
      } catch (e: FileException) {
        handleQueueFailure(e)
      }
    }
  }

  private fun handleQueueFailure(exception: FileException) {
    // Every counted item is reported dropped because the file is discarded.
    droppedEventCounter.add(size(), DroppedEventCounter.DropType.QUEUE_FAILURE)
    logger.report(exception)
    size.set(0)
    queue.close()
    queue = queueFactory.recreate(exception)
  }
}
