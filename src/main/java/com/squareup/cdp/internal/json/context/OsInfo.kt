/*
 * Holds OS build id, name and version; its adapter requires all three.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class OsInfo(
  public val buildId: String,
  public val name: String,
  public val version: String
)
