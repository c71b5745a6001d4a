package com.squareup.analytics

import com.squareup.cdphelper.CdpAnalyticsFactory
import com.squareup.cdphelper.RealCdp

import javax.inject.Inject

// Aggregated environment wired to the real CDP implementation.
internal class AggregatedAnalyticsEnvironmentNoMock @Inject constructor(
  private val esAnalytics: Analytics,
  @RealCdp private val cdp: CdpAnalyticsFactory
) : AggregatedAnalyticsEnvironment(esAnalytics, cdp)
