package com.squareup.cdphelper

import com.squareup.analytics.common.AnalyticsEnvironment
import com.squareup.cdp.CdpClient
import com.squareup.cdp.CdpEnvironment

/**
 * Wraps [CdpClient] creation in an [AnalyticsEnvironment] with a switchable [CdpEnvironment].
 */
interface CdpAnalyticsFactory : AnalyticsEnvironment {
  /** The set of supplemental tokens uniquely identifying the "thing" for which events are collected.  */
  var subject: CdpSubject

  /** The environment of the created [CdpClient].  */
  var environment: CdpEnvironment

  /** Called to create new [CdpClient]s. */
  fun createClient(apiKey: String): CdpClient

  /** Shuts down this environment. */
  fun shutdown()
}
