/*
 * Builds a printer analytics event describing a job's outcome. Hardware info comes from the job's
 * latest attempt, or from the job itself when that is null. Error, port and timing fields come
 * from the latest attempt, while target and job identity come from the job.
 */
package com.squareup.print

import com.squareup.analytics.RegisterActionName
import com.squareup.eventstream.v1.EventStream

open class PrintFinishedEvent(
  name: EventStream.Name,
  value: RegisterActionName,
  job: PrintJob
) : PrinterEvent(
    name,
    value.value,
    job.latestPrintAttempt.hardwareInfo ?: job.hardwareInfo()
) {

  /**
   * All four timing fields are null when the latest attempt has no timing data.
   */
  val enqueuedToConnectAttemptMs: Long? =
    job.latestPrintAttempt.printTimingData?.enqueuedToConnectAttemptMs
  val connectAttemptIntervalsMs: List<Long>? =
    job.latestPrintAttempt.printTimingData?.connectAttemptIntervalsMs
  val sentDataToFinishedMs: Long? =
    job.latestPrintAttempt.printTimingData?.sentDataToFinishedMs
  val totalFromEnqueuedToFinishedMs: Long? =
    job.latestPrintAttempt.printTimingData?.totalFromEnqueuedToFinishedMs

  val errorMessage: String? = job.latestPrintAttempt.errorMessage
  val vendorSpecificResult: String? = job.latestPrintAttempt.vendorSpecificResult
  val portAcquisitionAttempts: Int = job.latestPrintAttempt.portAcquisitionAttempts
  val portAcquisitionAccumulatedDurationMs: Long =
    job.latestPrintAttempt.portAcquisitionAccumulatedDurationMs

  /**
   * Counts attempts beyond the first, so three attempts report 2 retries.
   */
  val retries: Int = job.printAttemptsCount - 1

  val printTargetId: String? = job.targetId
  val printTargetName: String? = job.printTargetName

  val jobUuid: String? = job.jobId
  val jobName: String? = ""
  val jobSourceIdentifier: String? = job.sourceIdentifier
  val jobType: String? = job.payload.analyticsPrintJobType
}
