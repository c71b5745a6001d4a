/*
 * Fans each AnalyticsEnvironment call out to the event stream Analytics and the CDP factory, with
 * arguments passed through unchanged. No call is guarded, so an exception from the first sink
 * stops the second from receiving that change. The class is open so a subclass can be injected
 * with a differently qualified CDP instance.
 */
package com.squareup.analytics

import android.location.Location

import com.squareup.analytics.common.AnalyticsEnvironment
import com.squareup.cdphelper.CdpAnalyticsFactory

import javax.inject.Inject

// Forwards every environment change to both the event stream analytics and CDP.
internal open class AggregatedAnalyticsEnvironment @Inject constructor(
  private val esAnalytics: @JvmSuppressWildcards Analytics,
  private val cdp: @JvmSuppressWildcards CdpAnalyticsFactory
) : AnalyticsEnvironment {
  /**
   * Unlike the other methods, this one notifies CDP before the event stream.
   */
  override fun onActivityStart() {
    cdp.onActivityStart()
    esAnalytics.onActivityStart()
  }

  override fun setUser(
    token: String,
    merchantToken: String,
    accountCountry: String?
  ) {
    esAnalytics.setUser(token, merchantToken, accountCountry)
    cdp.setUser(token, merchantToken, accountCountry)
  }

  override fun setAnonymizedUserToken(anonymizedUserToken: String) {
    esAnalytics.setAnonymizedUserToken(anonymizedUserToken)
    cdp.setAnonymizedUserToken(anonymizedUserToken)
  }

  override fun clearUser() {
    esAnalytics.clearUser()
    cdp.clearUser()
  }

  override fun setLocation(location: Location?) {
    esAnalytics.setLocation(location)
    cdp.setLocation(location)
  }

  override fun setAdvertisingId(id: String?) {
    esAnalytics.setAdvertisingId(id)
    cdp.setAdvertisingId(id)
  }
}
