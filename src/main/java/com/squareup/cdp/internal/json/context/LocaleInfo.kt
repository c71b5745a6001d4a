/*
 * Pairs a required country code and language string, with a Moshi-generated adapter.
 */
package com.squareup.cdp.internal.json.context

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class LocaleInfo(
  val countryCode: String,
  val language: String
)
