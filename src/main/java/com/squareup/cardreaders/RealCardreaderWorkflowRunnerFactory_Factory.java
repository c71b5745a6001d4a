/*
 * Supplies RealCardreaderWorkflowRunnerFactory objects built from a CardreaderWorkflowFactory that
 * is fetched from its provider on each get; create wraps a provider, and newInstance takes a ready
 * workflow factory.
 */
package com.squareup.cardreaders;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealCardreaderWorkflowRunnerFactory_Factory
    implements Factory<RealCardreaderWorkflowRunnerFactory> {
  private final Provider<CardreaderWorkflowFactory> cardreaderWorkflowFactoryProvider;

  public RealCardreaderWorkflowRunnerFactory_Factory(
      Provider<CardreaderWorkflowFactory> cardreaderWorkflowFactoryProvider) {
    this.cardreaderWorkflowFactoryProvider = cardreaderWorkflowFactoryProvider;
  }

  @Override
  public RealCardreaderWorkflowRunnerFactory get() {
    // The workflow factory is resolved inside get rather than in the constructor, so building this
    // factory never obtains a CardreaderWorkflowFactory.
    return new RealCardreaderWorkflowRunnerFactory(cardreaderWorkflowFactoryProvider.get());
  }

  public static RealCardreaderWorkflowRunnerFactory_Factory create(
      Provider<CardreaderWorkflowFactory> cardreaderWorkflowFactoryProvider) {
    return new RealCardreaderWorkflowRunnerFactory_Factory(cardreaderWorkflowFactoryProvider);
  }

  public static RealCardreaderWorkflowRunnerFactory newInstance(
      CardreaderWorkflowFactory cardreaderWorkflowFactory) {
    return new RealCardreaderWorkflowRunnerFactory(cardreaderWorkflowFactory);
  }
}
