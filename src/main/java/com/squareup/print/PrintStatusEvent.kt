/*
 * Builds a status analytics event for a print job. It carries the same fields as the finished
 * event except the timing data. Hardware info comes from the latest attempt, or from the job when
 * that is null.
 */
package com.squareup.print

import com.squareup.analytics.RegisterActionName
import com.squareup.eventstream.v1.EventStream

open class PrintStatusEvent(
  name: EventStream.Name,
  value: RegisterActionName,
  job: PrintJob
) : PrinterEvent(
    name,
    value.value,
    job.latestPrintAttempt.hardwareInfo ?: job.hardwareInfo()
) {

  val errorMessage: String? = job.latestPrintAttempt.errorMessage
  val vendorSpecificResult: String? = job.latestPrintAttempt.vendorSpecificResult
  val portAcquisitionAttempts: Int = job.latestPrintAttempt.portAcquisitionAttempts
  val portAcquisitionAccumulatedDurationMs: Long =
    job.latestPrintAttempt.portAcquisitionAccumulatedDurationMs

  /**
   * A job with one attempt reports 0 retries.
   */
  val retries: Int = job.printAttemptsCount - 1

  val printTargetId: String? = job.targetId
  val printTargetName: String? = job.printTargetName

  val jobUuid: String? = job.jobId
  val jobName: String? = ""
  val jobSourceIdentifier: String? = job.sourceIdentifier
  val jobType: String? = job.payload.analyticsPrintJobType
}
