package com.squareup.cdphelper

/**
 * A collection of other tokens and ids that uniquely identify the "thing" for which
 * CDP events are collected.
 *
 * @param userToken A grouping identifier for logged in users.
 * @param merchantToken A grouping identifier for merchants managed by logged-in users.
 * @param anonymousToken A grouping identifier for logged out users.
 * @param registeredCountryCode The user's registered country.
 * @param readerSdkAppId The Reader SDK application id, if any.
 */
data class CdpSubject(
  val userToken: String? = null,
  val merchantToken: String? = null,
  val anonymousToken: String? = null,
  val registeredCountryCode: String? = null,
  val readerSdkAppId: String? = null
) {
  /**
   * Returns a copy without the logged-in user's tokens and registered country. The anonymousToken
   * and readerSdkAppId are kept unchanged, and the original is not modified.
   */
  fun clearUser() = copy(userToken = null, merchantToken = null, registeredCountryCode = null)
}
