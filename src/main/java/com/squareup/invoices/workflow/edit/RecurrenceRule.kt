package com.squareup.invoices.workflow.edit

import com.squareup.invoices.workflow.edit.RecurrenceInterval.IntervalUnit
import com.squareup.invoices.workflow.edit.RecurrenceInterval.IntervalUnit.DAYS
import com.squareup.protos.client.invoice.RecurringSchedule
import com.squareup.util.ProtoDates
import shadow.com.squareup.protos.common.time.YearMonthDay

/** Parse a proto RecurringSchedule field as a [RecurrenceRule] model object. */
fun fromRecurringSchedule(schedule: RecurringSchedule) =
  fromRfc5545(schedule.recurrence_rule, schedule.end_date)

/** Build a [RecurrenceRule] object from an RFC5545 rule and optional end date specification. */
fun fromRfc5545(
  rfcString: String,
  untilDate: YearMonthDay?
): RecurrenceRule {
  var every = 1
  var measure = DAYS
  var end: RecurrenceEnd = RecurrenceEnd.Never

  val parts = rfcString.split(';')
  for (part in parts) {
    // The value is only read for known properties, so parts without '=' are skipped.
    val pair = part.split('=', limit = 2)
    when (pair[0]) {
      "FREQ" -> measure = IntervalUnit.fromRfc(pair[1]) ?: throw IllegalArgumentException()
      "INTERVAL" -> every = pair[1].toInt()
      "COUNT" -> end = RecurrenceEnd.AfterCount(pair[1].toInt())
    }
  }
  if (untilDate != null) {
    end = RecurrenceEnd.AtDate(ProtoDates.getDateForYearMonthDay(untilDate))
  }

  return RecurrenceRule(RecurrenceInterval(every, measure), end)
}
