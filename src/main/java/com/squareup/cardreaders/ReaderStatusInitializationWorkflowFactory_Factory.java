/*
 * Produces ReaderStatusInitializationWorkflowFactory objects from a state logger factory and a
 * ReaderStatusWorkflowFactory, each obtained from its provider only when get runs; create and
 * newInstance build this factory from providers or the target from values.
 */
package com.squareup.cardreaders;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderStatusInitializationWorkflowFactory_Factory
    implements Factory<ReaderStatusInitializationWorkflowFactory> {
  private final Provider<StateLoggerFactory> stateLoggerFactoryProvider;

  private final Provider<ReaderStatusWorkflowFactory> readerStatusWorkflowFactoryProvider;

  public ReaderStatusInitializationWorkflowFactory_Factory(
      Provider<StateLoggerFactory> stateLoggerFactoryProvider,
      Provider<ReaderStatusWorkflowFactory> readerStatusWorkflowFactoryProvider) {
    this.stateLoggerFactoryProvider = stateLoggerFactoryProvider;
    this.readerStatusWorkflowFactoryProvider = readerStatusWorkflowFactoryProvider;
  }

  @Override
  public ReaderStatusInitializationWorkflowFactory get() {
    // Logger first, status workflow factory second, matching the constructor; each get asks both
    // providers again, so unscoped providers yield fresh objects every time.
    return new ReaderStatusInitializationWorkflowFactory(
        stateLoggerFactoryProvider.get(), readerStatusWorkflowFactoryProvider.get());
  }

  public static ReaderStatusInitializationWorkflowFactory_Factory create(
      Provider<StateLoggerFactory> stateLoggerFactoryProvider,
      Provider<ReaderStatusWorkflowFactory> readerStatusWorkflowFactoryProvider) {
    return new ReaderStatusInitializationWorkflowFactory_Factory(stateLoggerFactoryProvider, readerStatusWorkflowFactoryProvider);
  }

  public static ReaderStatusInitializationWorkflowFactory newInstance(
      StateLoggerFactory stateLoggerFactory,
      ReaderStatusWorkflowFactory readerStatusWorkflowFactory) {
    return new ReaderStatusInitializationWorkflowFactory(stateLoggerFactory, readerStatusWorkflowFactory);
  }
}
