/*
 * Moshi adapter methods that convert @CdpTimestamp-qualified Long epoch milliseconds to and from
 * ISO-8601 UTC text; the nullable pair passes null through and hands non-null values to the strict
 * pair.
 */
package com.squareup.cdp.internal.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Date

object CdpTimestampAdapter {
  @ToJson
  fun toJsonNullable(@CdpTimestamp timestamp: Long?): String? {
    return timestamp?.let { toJson(it) }
  }

  @ToJson
  fun toJson(@CdpTimestamp timestamp: Long): String {
    return dateFormatterIso8601.format(Date(timestamp))
  }

  @CdpTimestamp
  @FromJson
  fun fromJsonNullable(timestamp: String?): Long? {
    return timestamp?.let { fromJson(it) }
  }

  @CdpTimestamp
  @FromJson
  fun fromJson(timestamp: String): Long {
    // Text that cannot be parsed makes parse throw ParseException.
    return dateFormatterIso8601.parse(timestamp)?.time!!
  }
}
