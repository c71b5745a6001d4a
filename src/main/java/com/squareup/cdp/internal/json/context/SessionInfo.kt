/*
 * Pairs a token string with a Long startTimeMsec, marked for Moshi adapter generation.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SessionInfo(
  public val token: String,
  public val startTimeMsec: Long,
)
