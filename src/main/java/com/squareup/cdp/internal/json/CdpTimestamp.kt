package com.squareup.cdp.internal.json

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Output is always in UTC and ends in Z; parsing applies whatever offset the input carries.
 * Each read returns a new formatter, as SimpleDateFormat is not thread-safe.
 */
internal val dateFormatterIso8601: SimpleDateFormat
  get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
  }
