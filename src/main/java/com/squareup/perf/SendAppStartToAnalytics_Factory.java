/*
 * Creates SendAppStartToAnalytics for Dagger. get resolves Analytics and MainThread from their
 * providers on every call, but passes the AppStart provider itself without resolving it. The
 * created object therefore decides when, or whether, an AppStart is obtained. The static create
 * and newInstance methods build the factory and the object without going through get.
 */
package com.squareup.perf;

import com.squareup.analytics.Analytics;
import com.squareup.thread.executor.MainThread;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendAppStartToAnalytics_Factory implements Factory<SendAppStartToAnalytics> {
  private final Provider<AppStart> appStartProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<MainThread> mainThreadProvider;

  public SendAppStartToAnalytics_Factory(Provider<AppStart> appStartProvider,
      Provider<Analytics> analyticsProvider, Provider<MainThread> mainThreadProvider) {
    this.appStartProvider = appStartProvider;
    this.analyticsProvider = analyticsProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public SendAppStartToAnalytics get() {
    // appStartProvider is handed over unresolved, unlike the other two dependencies.
    return newInstance(appStartProvider, analyticsProvider.get(), mainThreadProvider.get());
  }

  public static SendAppStartToAnalytics_Factory create(Provider<AppStart> appStartProvider,
      Provider<Analytics> analyticsProvider, Provider<MainThread> mainThreadProvider) {
    return new SendAppStartToAnalytics_Factory(appStartProvider, analyticsProvider, mainThreadProvider);
  }

  public static SendAppStartToAnalytics newInstance(Provider<AppStart> appStartProvider,
      Analytics analytics, MainThread mainThread) {
    return new SendAppStartToAnalytics(appStartProvider, analytics, mainThread);
  }
}
