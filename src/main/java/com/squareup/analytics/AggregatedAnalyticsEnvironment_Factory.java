/*
 * Dagger factory that builds an AggregatedAnalyticsEnvironment from two injected providers. get()
 * asks each provider for a value on every call and hands both to newInstance, which only calls the
 * constructor. create() wraps the providers, and newInstance can be called directly with already
 * resolved dependencies.
 */
package com.squareup.analytics;

import com.squareup.cdphelper.CdpAnalyticsFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AggregatedAnalyticsEnvironment_Factory
    implements Factory<AggregatedAnalyticsEnvironment> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<CdpAnalyticsFactory> cdpAnalyticsFactoryProvider;

  public AggregatedAnalyticsEnvironment_Factory(
      Provider<Analytics> analyticsProvider,
      Provider<CdpAnalyticsFactory> cdpAnalyticsFactoryProvider) {
    this.analyticsProvider = analyticsProvider;
    this.cdpAnalyticsFactoryProvider = cdpAnalyticsFactoryProvider;
  }

  @Override
  public AggregatedAnalyticsEnvironment get() {
    return newInstance(analyticsProvider.get(), cdpAnalyticsFactoryProvider.get());
  }

  public static AggregatedAnalyticsEnvironment_Factory create(
      Provider<Analytics> analyticsProvider,
      Provider<CdpAnalyticsFactory> cdpAnalyticsFactoryProvider) {
    return new AggregatedAnalyticsEnvironment_Factory(
        analyticsProvider, cdpAnalyticsFactoryProvider);
  }

  public static AggregatedAnalyticsEnvironment newInstance(
      Analytics analytics, CdpAnalyticsFactory cdpAnalyticsFactory) {
    return new AggregatedAnalyticsEnvironment(analytics, cdpAnalyticsFactory);
  }
}
