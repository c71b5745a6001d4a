/*
 * Builds LcrFactory objects from a state logger factory, the reader status initialization workflow
 * factory and the damaged reader service, each fetched from its provider at the time get is
 * called. create and newInstance offer the same construction starting from providers or from ready
 * values.
 */
package com.squareup.cardreaders;

import com.squareup.server.DamagedReaderService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LcrFactory_Factory implements Factory<LcrFactory> {
  private final Provider<StateLoggerFactory> stateLoggerFactoryProvider;

  /**
   * Resolved only inside get, so the workflow factory is not obtained until an LcrFactory is
   * requested.
   */
  private final Provider<ReaderStatusInitializationWorkflowFactory> readerStatusInitializationWorkflowFactoryProvider;

  private final Provider<DamagedReaderService> damagedReaderServiceProvider;

  public LcrFactory_Factory(Provider<StateLoggerFactory> stateLoggerFactoryProvider,
      Provider<ReaderStatusInitializationWorkflowFactory> readerStatusInitializationWorkflowFactoryProvider,
      Provider<DamagedReaderService> damagedReaderServiceProvider) {
    this.stateLoggerFactoryProvider = stateLoggerFactoryProvider;
    this.readerStatusInitializationWorkflowFactoryProvider = readerStatusInitializationWorkflowFactoryProvider;
    this.damagedReaderServiceProvider = damagedReaderServiceProvider;
  }

  @Override
  public LcrFactory get() {
    // Argument order must match the LcrFactory constructor: logger factory, status initialization
    // workflow factory, then damaged reader service.
    return new LcrFactory(
        stateLoggerFactoryProvider.get(),
        readerStatusInitializationWorkflowFactoryProvider.get(),
        damagedReaderServiceProvider.get());
  }

  public static LcrFactory_Factory create(Provider<StateLoggerFactory> stateLoggerFactoryProvider,
      Provider<ReaderStatusInitializationWorkflowFactory> readerStatusInitializationWorkflowFactoryProvider,
      Provider<DamagedReaderService> damagedReaderServiceProvider) {
    return new LcrFactory_Factory(stateLoggerFactoryProvider, readerStatusInitializationWorkflowFactoryProvider, damagedReaderServiceProvider);
  }

  public static LcrFactory newInstance(StateLoggerFactory stateLoggerFactory,
      ReaderStatusInitializationWorkflowFactory readerStatusInitializationWorkflowFactory,
      DamagedReaderService damagedReaderService) {
    return new LcrFactory(stateLoggerFactory, readerStatusInitializationWorkflowFactory, damagedReaderService);
  }
}
