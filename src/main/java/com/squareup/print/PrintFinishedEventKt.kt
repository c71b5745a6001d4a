/*
 * Factories for error-type finished events, one per failure kind. Each passes the job unchanged
 * and differs only in the action name, so every field is read the same way.
 */
@file:JvmName("PrintFinishedEventKt")

package com.squareup.print

import com.squareup.analytics.RegisterActionName
import com.squareup.eventstream.v1.EventStream

/**
 * The generic failure case, as opposed to the spooler target errors below.
 */
fun forPrintFailed(job: PrintJob): PrintFinishedEvent {
  return PrintFinishedEvent(EventStream.Name.ERROR, RegisterActionName.PRINT_JOB_FAILED, job)
}

fun targetDoesNotExistError(job: PrintJob): PrintFinishedEvent {
  return PrintFinishedEvent(
      EventStream.Name.ERROR, RegisterActionName.PRINT_SPOOLER_TARGET_DOES_NOT_EXIST_ERROR, job
  )
}

fun targetHasNoHardwarePrinterError(job: PrintJob): PrintFinishedEvent {
  return PrintFinishedEvent(
      EventStream.Name.ERROR, RegisterActionName.PRINT_SPOOLER_NO_HARDWARE_PRINTER_ERROR, job
  )
}

fun targetHardwarePrinterUnavailableError(job: PrintJob): PrintFinishedEvent {
  return PrintFinishedEvent(
      EventStream.Name.ERROR,
      RegisterActionName.PRINT_SPOOLER_TARGET_HARDWARE_PRINTER_UNAVAILABLE_ERROR, job
  )
}
