/*
 * Carries three nullable strings describing the network connection, read from and written to JSON
 * by Moshi.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ConnectionInfo(
  val networkGeneration: String?,
  val networkOperator: String?,
  val networkType: String?
)
