package com.squareup.eventstream

import com.evernote.android.job.Job.Result
import com.squareup.eventstream.EventStore.Companion.BATCH_SIZE

internal class UploadBatcher<T>(
  private val queue: EventQueue<T>,
  private val batchUploader: EventBatchUploader<T>,
  private val logger: EventStreamLog,
  private val droppedEventCounter: DroppedEventCounter,
  private val droppedEventsFactory: DroppedEventsFactory<T>
) {
  /**
   * Serializes uploads so two jobs never peek and remove the same entries.
   */
  private val uploadLock = Object()

  /**
   * Uploads queued events in batches until the queue is drained, adding a dropped-events
   * event to a batch when there are drop counts. Returns [Result.RESCHEDULE] when the uploader
   * asks for a retry.
   */
  fun upload(): Result {
    synchronized(uploadLock) {
      var uploadFinished = false
      while (!uploadFinished) {
        val entries = queue.peekBlocking(BATCH_SIZE)
        if (entries.isEmpty()) {
          return Result.SUCCESS
        }
        val drops = droppedEventCounter.counts
        val entriesToUpload: List<T>
        if (drops != null) {
          entriesToUpload = ArrayList(entries)
          // The dropped-events event is added on top of the batch. Only the peeked entries are
          // removed afterwards.
          entriesToUpload.add(droppedEventsFactory.createDroppedEventsEvent(drops, entries.size))
        } else {
          entriesToUpload = entries
        }
        // A full batch of 1000 means more entries may remain, so the loop continues.
        uploadFinished = entries.size < BATCH_SIZE // If empty or count < batch size, stop.
        val result = try {
          batchUploader.upload(entriesToUpload)
        } catch (e: RuntimeException) {
          logger.report(e)
          // A thrown uploader counts as FAILURE, so the batch is still removed and the drop counts
          // are kept.
          EventBatchUploader.Result.FAILURE
        }

        if (result == EventBatchUploader.Result.RETRY) {
          return Result.RESCHEDULE
        }
        if (drops != null && result === EventBatchUploader.Result.SUCCESS) {
          // Counts are cleared only on success, so after a failure they are reported with a later
          // batch.
          droppedEventCounter.remove(drops)
        }
        // Runs for SUCCESS and FAILURE alike; only RETRY keeps the batch queued.
        queue.remove(entries.size)
      }
      return Result.SUCCESS
    }
  }
}
