/*
 * Renders a Duration as readable text of up to three parts (days, hours, minutes), each from a
 * localized string resource with singular and plural forms, joined by commas. The duration is
 * worked from the largest unit down: whole days are taken and subtracted, then whole hours from
 * the remainder, then whole minutes. Leftover seconds are dropped.
 */
package com.squareup.text.durationformatter

import com.squareup.sdk.reader.api.R
import com.squareup.util.Res
import javax.inject.Inject
import org.threeten.bp.Duration

class LongDurationFormatter @Inject constructor(private val res: Res) : DurationFormatter {

  /**
   * Formats a given [Duration] as a long time string with separator, copy, and plurality taken
   * into account.
   *
   * Some examples:
   *  * 1 day, 1 hour, 1 min
   *  * 2 days, 2 hours, 2 mins
   *  * 1 day
   *  * 2 hrs, 2 mins
   *  * 1 hr
   *  * 17 mins
   *  * 0 mins (if [showNoDurationIfZero] == false)
   */
  override fun format(duration: Duration): String = format(duration, false)

  override fun format(
    duration: Duration,
    showNoDurationIfZero: Boolean
  ): String {
    val result = StringBuilder()
    var currentDuration = duration
    // The check uses the whole duration, so 59 seconds counts as zero and gives the no-duration
    // text when the flag is set.
    if (duration.toMinutes() == 0L && showNoDurationIfZero) {
      return res.getString(R.string.no_duration)
    }

    val days = duration.toDays()
    if (days > 0) {
      result.append(
        if (days > 1) {
          res
              .phrase(R.string.time_days)
              .put("days", days.toString())
              .format()
        } else {
          res
              .phrase(R.string.time_day)
              .format()
        }
      )
      currentDuration = currentDuration.minusDays(days)
    }

    val hours = currentDuration.toHours()
    if (days > 0 && hours > 0) {
      result.append(", ")
    }
    if (hours > 0) {
      result.append(
        if (hours > 1) {
          res
              .phrase(R.string.time_hours_long)
              .put("hours", hours.toString())
              .format()
        } else {
          res
              .phrase(R.string.time_hour_long)
              .format()
        }
      )
      currentDuration = currentDuration.minusHours(hours)
    }

    val minutes = currentDuration.toMinutes()
    // A separator goes before minutes if any earlier part was written, even when there are no
    // hours. One day and 5 minutes gives the day text, a comma, then the minutes text.
    if ((days > 0 || hours > 0) && minutes > 0) {
      result.append(", ")
    }
    // An empty result forces a minutes part, so a sub-minute duration without the flag reads as
    // zero minutes. Exactly one day already has text, so it skips this part.
    if (minutes > 0 || result.isEmpty()) {
      result.append(
        if (minutes == 1L) {
          res
              .phrase(R.string.time_min)
              .put("minute", minutes.toString())
              .format()
        } else {
          res
              .phrase(R.string.time_mins)
              .put("minutes", minutes.toString())
              .format()
        }
      )
    }
    return result.toString()
  }
}
