package com.squareup.text.durationformatter

import org.threeten.bp.Duration

interface DurationFormatter {

  /**
   * Formats a given [Duration].
   */
  fun format(duration: Duration): String

  /**
   * Formats a given [Duration]. If [showNoDurationIfZero] is true, a duration of less than one
   * minute is formatted as the "no duration" string.
   */
  fun format(
    duration: Duration,
    showNoDurationIfZero: Boolean
  ): String
}
