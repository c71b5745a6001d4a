/*
 * Receives analytics environment changes: activity start, user identity set or cleared, and a
 * nullable location and advertising id.
 */
package com.squareup.analytics.common

import android.location.Location

interface AnalyticsEnvironment {
  fun onActivityStart()

  fun setUser(
    token: String,
    merchantToken: String,
    accountCountry: String?
  )

  fun setAnonymizedUserToken(anonymizedUserToken: String)
  fun clearUser()
  fun setLocation(location: Location?)
  fun setAdvertisingId(id: String?)
}
