package com.squareup.cdp.internal

import android.location.Location
import kotlin.math.pow
import kotlin.math.truncate

/**
 * Returns a copy of this location with altitude, latitude and longitude
 * truncated to [decimalPlaces] decimal places.
 */
internal fun Location.sanitizeByTruncating(
  decimalPlaces: Int = 2
): Location {
  return Location(this).apply {
    altitude = altitude.withPrecision(decimalPlaces)
    latitude = latitude.withPrecision(decimalPlaces)
    longitude = longitude.withPrecision(decimalPlaces)
  }
}

internal fun Double.withPrecision(decimalPlaces: Int): Double {
  require(decimalPlaces >= 0) { "decimalPlaces must be at least zero" }

  // Truncation goes toward zero. With 2 places, 37.7749 becomes 37.77 and -122.4194 becomes
  // -122.41.
  val factor = 10f.pow(decimalPlaces).toInt().toDouble()
  return truncate(this * factor) / factor
}
