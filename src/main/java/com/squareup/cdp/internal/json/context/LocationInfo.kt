package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonClass

/**
 * ```
 * "location": {
 *     "latitude": -123.456,
 *     "longitude": 89.0
 * }
 * ```
 */
@JsonClass(generateAdapter = true)
public data class LocationInfo(
  public val latitude: Float,
  public val longitude: Float
)
