/*
 * Makes ReaderStatusWorkflowFactory objects that need only a StateLoggerFactory, fetched from the
 * provider on every get call; create wraps a provider and newInstance takes a ready logger
 * factory.
 */
package com.squareup.cardreaders;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderStatusWorkflowFactory_Factory
    implements Factory<ReaderStatusWorkflowFactory> {
  private final Provider<StateLoggerFactory> stateLoggerFactoryProvider;

  public ReaderStatusWorkflowFactory_Factory(
      Provider<StateLoggerFactory> stateLoggerFactoryProvider) {
    this.stateLoggerFactoryProvider = stateLoggerFactoryProvider;
  }

  @Override
  public ReaderStatusWorkflowFactory get() {
    // Nothing is cached here: two get calls give two distinct workflow factories.
    return new ReaderStatusWorkflowFactory(stateLoggerFactoryProvider.get());
  }

  public static ReaderStatusWorkflowFactory_Factory create(
      Provider<StateLoggerFactory> stateLoggerFactoryProvider) {
    return new ReaderStatusWorkflowFactory_Factory(stateLoggerFactoryProvider);
  }

  public static ReaderStatusWorkflowFactory newInstance(
      StateLoggerFactory stateLoggerFactory) {
    return new ReaderStatusWorkflowFactory(stateLoggerFactory);
  }
}
