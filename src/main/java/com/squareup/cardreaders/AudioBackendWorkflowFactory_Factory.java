/*
 * Builds AudioBackendWorkflowFactory objects from three injected providers. The get method pulls a
 * fresh value from each provider on every call and passes them in constructor order, while the
 * static create and newInstance let callers build either this factory or the target directly.
 */
package com.squareup.cardreaders;

import com.squareup.squarewave.library.SquarewaveLibraryFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioBackendWorkflowFactory_Factory
    implements Factory<AudioBackendWorkflowFactory> {
  private final Provider<SquarewaveLibraryFactory> squarewaveLibraryFactoryProvider;

  private final Provider<StateLoggerFactory> stateLoggerFactoryProvider;

  private final Provider<CardreadersLifecycleListener> cardreadersLifecycleListenerProvider;

  public AudioBackendWorkflowFactory_Factory(
      Provider<SquarewaveLibraryFactory> squarewaveLibraryFactoryProvider,
      Provider<StateLoggerFactory> stateLoggerFactoryProvider,
      Provider<CardreadersLifecycleListener> cardreadersLifecycleListenerProvider) {
    this.squarewaveLibraryFactoryProvider = squarewaveLibraryFactoryProvider;
    this.stateLoggerFactoryProvider = stateLoggerFactoryProvider;
    this.cardreadersLifecycleListenerProvider = cardreadersLifecycleListenerProvider;
  }

  @Override
  public AudioBackendWorkflowFactory get() {
    // Each provider is asked anew here, so whether two results share dependencies depends on how
    // those providers are scoped.
    return new AudioBackendWorkflowFactory(
        squarewaveLibraryFactoryProvider.get(),
        stateLoggerFactoryProvider.get(),
        cardreadersLifecycleListenerProvider.get());
  }

  public static AudioBackendWorkflowFactory_Factory create(
      Provider<SquarewaveLibraryFactory> squarewaveLibraryFactoryProvider,
      Provider<StateLoggerFactory> stateLoggerFactoryProvider,
      Provider<CardreadersLifecycleListener> cardreadersLifecycleListenerProvider) {
    return new AudioBackendWorkflowFactory_Factory(
        squarewaveLibraryFactoryProvider, stateLoggerFactoryProvider, cardreadersLifecycleListenerProvider);
  }

  /**
   * Skips the providers entirely; the arguments must already be resolved and go to the constructor
   * in the same order.
   */
  public static AudioBackendWorkflowFactory newInstance(
      SquarewaveLibraryFactory squarewaveLibraryFactory,
      StateLoggerFactory stateLoggerFactory,
      CardreadersLifecycleListener lifecycleListener) {
    return new AudioBackendWorkflowFactory(squarewaveLibraryFactory, stateLoggerFactory, lifecycleListener);
  }
}
