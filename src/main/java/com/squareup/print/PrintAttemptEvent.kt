/*
 * Builds a printer analytics event from a single print attempt. The attempt's hardware info goes
 * to PrinterEvent, and the attempt's error and port-acquisition fields are copied onto this event.
 */
package com.squareup.print

import com.squareup.analytics.RegisterActionName
import com.squareup.eventstream.v1.EventStream

open class PrintAttemptEvent(
  name: EventStream.Name,
  value: RegisterActionName,
  printAttempt: PrintJob.PrintAttempt
) : PrinterEvent(
    name,
    value.value,
    printAttempt.hardwareInfo
) {

  val errorMessage: String? = printAttempt.errorMessage
  val vendorSpecificResult: String? = printAttempt.vendorSpecificResult
  val portAcquisitionAttempts: Int = printAttempt.portAcquisitionAttempts
  val portAcquisitionAccumulatedDurationMs: Long =
    printAttempt.portAcquisitionAccumulatedDurationMs

  /**
   * Read from the same hardware info passed to the superclass.
   */
  val printTargetId: String? = printAttempt.hardwareInfo.id
}
