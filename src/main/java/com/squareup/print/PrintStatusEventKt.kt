/*
 * Builds an ACTION-type status event for the given job, tagged with the print-job-enqueued action
 * name.
 */
@file:JvmName("PrintStatusEventKt")

package com.squareup.print

import com.squareup.analytics.RegisterActionName
import com.squareup.eventstream.v1.EventStream

fun forPrintEnqueued(job: PrintJob): PrintStatusEvent {
  return PrintStatusEvent(EventStream.Name.ACTION, RegisterActionName.PRINT_JOB_ENQUEUED, job)
}
