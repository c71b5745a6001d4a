/*
 * Turns millisecond times into DateTime protos that carry the default time zone's offset and
 * display name, plus an ordinal that keeps repeated timestamps in order. forMillis first updates
 * the shared previous-time and ordinal pair under the instance lock. It then fills one reused
 * builder, also under that lock, so concurrent callers never mix builder fields.
 */
package com.squareup.eventstream.v1;

import androidx.annotation.VisibleForTesting;

import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import shadow.com.squareup.protos.common.time.DateTime;

class DateTimeFactory {
  private long previousTimeMicros;
  private long previousOrdinal;

  private static int timezoneOffsetMin(TimeZone timeZone, long timeMillis) {
    return (int) TimeUnit.MILLISECONDS.toMinutes(timeZone.getOffset(timeMillis));
  }

  private static String tzName(TimeZone timeZone) {
    return timeZone.getDisplayName(Locale.US);
  }

  private final DateTime.Builder DATE_TIME_BUILDER = new DateTime.Builder();

  public DateTime now() {
    return forMillis(currentTimeMillis());
  }

  public DateTime forMillis(long timeInMillis) {
    long timeInMicros = TimeUnit.MILLISECONDS.toMicros(timeInMillis);
    long ordinal;
    // Timestamps that repeat the previous one get an increasing ordinal to keep them ordered.
    synchronized (this) {
      // Example: three calls at 1000 ms all become 1,000,000 µs and get ordinals 0, 1 and 2, and a
      // following call at 1001 ms resets the ordinal to 0.
      if (timeInMicros == previousTimeMicros) {
        ordinal = previousOrdinal + 1;
        previousOrdinal = ordinal;
      } else {
        previousTimeMicros = timeInMicros;
        ordinal = previousOrdinal = 0;
      }
    }

    TimeZone defaultTz = defaultTimeZone();
    synchronized (this) {
      return DATE_TIME_BUILDER.instant_usec(timeInMicros)
          .timezone_offset_min(timezoneOffsetMin(defaultTz, timeInMillis))
          .tz_name(Collections.singletonList(tzName(defaultTz)))
          .ordinal(ordinal)
          .build();
    }
  }

  @VisibleForTesting
  TimeZone defaultTimeZone() {
    return TimeZone.getDefault();
  }

  @VisibleForTesting
  long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
