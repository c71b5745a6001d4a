/*
 * Holds the single required message string of a CDP response body.
 */
package com.squareup.cdp.internal.json

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CdpResponse(
  val message: String
)
