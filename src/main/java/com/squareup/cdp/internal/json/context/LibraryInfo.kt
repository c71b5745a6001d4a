/*
 * Library name and version, both required, with a Moshi-generated adapter.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class LibraryInfo(
  val name: String,
  val version: String
)
