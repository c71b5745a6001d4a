/*
 * Dagger bindings that expose EventStreamAnalytics as Analytics and map AnalyticsEnvironment to an
 * aggregated environment; the @RealCdp-qualified binding selects the subclass built with the real
 * CDP.
 */
package com.squareup.analytics

import com.squareup.analytics.common.AnalyticsEnvironment
import com.squareup.cdphelper.RealCdp

import dagger.Binds
import dagger.Module

@Module
internal abstract class AnalyticsModule {
  @Binds
  abstract fun provideAnalytics(eventStreamAnalytics: EventStreamAnalytics): Analytics

  @Binds
  abstract fun provideAnalyticsEnvironment(
    analyticsEnvironment: AggregatedAnalyticsEnvironment
  ): AnalyticsEnvironment

  @Binds
  @RealCdp
  abstract fun provideAnalyticsEnvironmentNoMock(
    analyticsEnvironment: AggregatedAnalyticsEnvironmentNoMock
  ): AnalyticsEnvironment
}
