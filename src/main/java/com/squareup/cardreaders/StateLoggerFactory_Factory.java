/*
 * Dagger factory for StateLoggerFactory: create stores the Analytics provider, and each get call
 * resolves it and builds a new StateLoggerFactory through newInstance.
 */
package com.squareup.cardreaders;

import com.squareup.analytics.Analytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StateLoggerFactory_Factory implements Factory<StateLoggerFactory> {
  private final Provider<Analytics> analyticsProvider;

  public StateLoggerFactory_Factory(Provider<Analytics> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public StateLoggerFactory get() {
    // Resolves the analytics provider on every call, so each result gets whatever Analytics the
    // provider returns at that moment.
    return newInstance(analyticsProvider.get());
  }

  public static StateLoggerFactory_Factory create(Provider<Analytics> analyticsProvider) {
    return new StateLoggerFactory_Factory(analyticsProvider);
  }

  public static StateLoggerFactory newInstance(Analytics analytics) {
    return new StateLoggerFactory(analytics);
  }
}
