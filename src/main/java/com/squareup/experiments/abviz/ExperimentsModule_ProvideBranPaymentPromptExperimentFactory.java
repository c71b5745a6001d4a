/*
 * Dagger Factory for BranPaymentPromptVariationsExperiment. get() wraps the storage provider in a
 * Lazy and resolves Features right away, then calls the module method through a null-checking
 * static proxy.
 */
package com.squareup.experiments.abviz;

import com.squareup.settings.server.Features;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentsModule_ProvideBranPaymentPromptExperimentFactory
    implements Factory<BranPaymentPromptVariationsExperiment> {
  private final Provider<ExperimentStorage>
          experimentStorageProvider;

  private final Provider<Features> featuresProvider;

  public ExperimentsModule_ProvideBranPaymentPromptExperimentFactory(
      Provider<ExperimentStorage>
              experimentStorageProvider,
      Provider<Features> featuresProvider) {
    this.experimentStorageProvider = experimentStorageProvider;
    this.featuresProvider = featuresProvider;
  }

  @Override
  public BranPaymentPromptVariationsExperiment get() {
    // DoubleCheck.lazy creates a new Lazy on each get(), and that Lazy resolves the storage
    // provider at most once, the first time its own get is called.
    return provideBranPaymentPromptExperiment(
        DoubleCheck.lazy(experimentStorageProvider), featuresProvider.get());
  }

  public static ExperimentsModule_ProvideBranPaymentPromptExperimentFactory create(
      Provider<ExperimentStorage> experimentStorageProvider,
      Provider<Features> featuresProvider) {
    return new ExperimentsModule_ProvideBranPaymentPromptExperimentFactory(
        experimentStorageProvider, featuresProvider);
  }

  /**
   * Proxies {@link ExperimentsModule#provideBranPaymentPromptExperiment(
   * Lazy<ExperimentStorage>,Features)}.
   */
  public static BranPaymentPromptVariationsExperiment provideBranPaymentPromptExperiment(
      Lazy<ExperimentStorage>
              experimentStorageProvider,
      Features featuresProvider) {
    // A null result from the module method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        ExperimentsModule.provideBranPaymentPromptExperiment(
            experimentStorageProvider,
            featuresProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
