/*
 * Renders a Duration as total hours, a colon and two-digit minutes, dropping seconds and never
 * wrapping hours at 24. Minutes are padded with the first character of the localized zero string.
 * For 167 minutes, hours is 2 and minutes 47, giving 2:47, and 25 hours 3 minutes gives 25:03.
 */
package com.squareup.text.durationformatter

import com.squareup.sdk.reader.api.R
import com.squareup.util.Res
import javax.inject.Inject
import org.threeten.bp.Duration

class ShortDurationFormatter @Inject constructor(private val res: Res) : DurationFormatter {

  /**
   * Formats a given [Duration] in a short format (e.g. 2:47 or 14:04).
   */
  override fun format(duration: Duration): String = format(duration, false)

  override fun format(
    duration: Duration,
    showNoDurationIfZero: Boolean
  ): String {
    if (duration.toMinutes() == 0L && showNoDurationIfZero) {
      return res.getString(R.string.no_duration)
    }

    val hours = duration.toHours()
    val minutes = duration
        .minusHours(hours)
        .toMinutes()
        .toString()
        .padStart(2, res.getString(R.string.number_zero).first())

    return "$hours:$minutes"
  }
}
