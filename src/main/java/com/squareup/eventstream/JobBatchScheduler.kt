/*
 * Registers a JobCreator with the android-job JobManager that answers only its label-derived tag
 * with a job running the batcher's upload. startNow schedules that job on demand. Each request
 * reuses the tag with updateCurrent set, so a pending request is replaced rather than duplicated.
 * shutdown cancels the tag's jobs and unregisters the creator.
 */
package com.squareup.eventstream

import android.content.Context
import com.evernote.android.job.Job
import com.evernote.android.job.JobConfig
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.JobRequest.BackoffPolicy.LINEAR
import com.evernote.android.job.JobRequest.NetworkType.CONNECTED
import java.util.concurrent.TimeUnit

internal class JobBatchScheduler(context: Context,
    jobLabel: String,
    uploadBatcher: UploadBatcher<*>) {
  private val jobManager: JobManager = JobManager.create(context.applicationContext)
  private val jobRequestBuilder: JobRequest.Builder
  private val jobCreator: JobCreator
  private val jobCreatorTag: String = "$jobLabel:eventstream-job"

  init {
    JobConfig.setLogcatEnabled(false)
    jobRequestBuilder = JobRequest.Builder(jobCreatorTag)
        .setExecutionWindow(IMMEDIATELY_MS, TimeUnit.MINUTES.toMillis(5) + 1)
        .setRequiredNetworkType(CONNECTED)
        .setRequiresDeviceIdle(false)
        .setUpdateCurrent(true)
        .setBackoffCriteria(TimeUnit.MINUTES.toMillis(2), LINEAR)

    jobCreator = object : JobCreator {
      override fun create(tag: String): Job? {
        if (jobCreatorTag == tag) {
          return object : Job() {
            override fun onRunJob(params: Job.Params): Result {
              // A RESCHEDULE result from upload triggers the backoff configured above.
              return uploadBatcher.upload()
            }
          }
        } else {
          // Returning null leaves other tags to other creators.
          return null
        }
      }
    }
    jobManager.addJobCreator(jobCreator)
  }

  fun startNow() {
    jobRequestBuilder.build().schedule()
  }

  fun shutdown() {
    jobManager.cancelAllForTag(jobCreatorTag)
    jobManager.removeJobCreator(jobCreator)
  }

  companion object {
    internal const val IMMEDIATELY_MS = 1L
  }
}
