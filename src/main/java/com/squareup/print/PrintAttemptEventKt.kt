/*
 * Builds an ACTION-type attempt event tagged with the cash-drawer-opened action name; JvmName sets
 * the Java class that holds this function.
 */
@file:JvmName("PrintAttemptEventKt")

package com.squareup.print

import com.squareup.analytics.RegisterActionName
import com.squareup.eventstream.v1.EventStream

fun forCashDrawerAttempt(printAttempt: PrintJob.PrintAttempt): PrintAttemptEvent =
  PrintAttemptEvent(
      EventStream.Name.ACTION, RegisterActionName.PRINTER_DRIVEN_CASH_DRAWER_OPENED, printAttempt
  )
