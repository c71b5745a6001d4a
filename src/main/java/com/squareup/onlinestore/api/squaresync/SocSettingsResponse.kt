/*
 * Settings returned by getSocSettings and saveSocSettings, where checkoutTitle may be null.
 */
package com.squareup.onlinestore.api.squaresync

data class SocSettingsResponse(
  val checkoutTitle: String?
)
