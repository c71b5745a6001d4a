/*
 * Dagger Factory for the ExperimentProfile bound with the IposSkipOnboardingExperiment qualifier.
 * get() resolves the Server and both the production and staging variants on every call, then
 * delegates to the module method through a static proxy. That proxy rejects a null result, so both
 * variants are always built even though only the returned profile is used.
 */
package com.squareup.experiments.abviz;

import com.squareup.http.Server;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentsModule_ProvideIposSkipOnboardingExperimentFactory
    implements Factory<ExperimentProfile> {
  /**
   * The Server is supplied by this provider and passed to the module, which hands it to
   * chooseExperiment.
   */
  private final Provider<Server> serverProvider;

  private final Provider<IposSkipOnboardingProductionExperiment> productionExperimentProvider;

  private final Provider<IposSkipOnboardingStagingExperiment> stagingExperimentProvider;

  public ExperimentsModule_ProvideIposSkipOnboardingExperimentFactory(
      Provider<Server> serverProvider,
      Provider<IposSkipOnboardingProductionExperiment> productionExperimentProvider,
      Provider<IposSkipOnboardingStagingExperiment> stagingExperimentProvider) {
    this.serverProvider = serverProvider;
    this.productionExperimentProvider = productionExperimentProvider;
    this.stagingExperimentProvider = stagingExperimentProvider;
  }

  @Override
  public ExperimentProfile get() {
    // All three providers are called in argument order on each get(); this factory caches nothing,
    // which matches the unscoped provider method.
    return provideIposSkipOnboardingExperiment(serverProvider.get(),
        productionExperimentProvider.get(), stagingExperimentProvider.get());
  }

  /**
   * Static entry point for the component; it only forwards the three providers to the constructor.
   */
  public static ExperimentsModule_ProvideIposSkipOnboardingExperimentFactory create(
      Provider<Server> serverProvider,
      Provider<IposSkipOnboardingProductionExperiment> productionExperimentProvider,
      Provider<IposSkipOnboardingStagingExperiment> stagingExperimentProvider) {
    return new ExperimentsModule_ProvideIposSkipOnboardingExperimentFactory(serverProvider,
        productionExperimentProvider, stagingExperimentProvider);
  }

  /**
   * Proxies {@link ExperimentsModule#provideIposSkipOnboardingExperiment(Server,
   * IposSkipOnboardingProductionExperiment,IposSkipOnboardingStagingExperiment)}.
   */
  public static ExperimentProfile provideIposSkipOnboardingExperiment(Server serverProvider,
      IposSkipOnboardingProductionExperiment productionExperimentProvider,
      IposSkipOnboardingStagingExperiment stagingExperimentProvider) {
    // Throws a NullPointerException with this message if chooseExperiment yields null, instead of
    // injecting a null profile.
    return Preconditions.checkNotNull(
        ExperimentsModule.provideIposSkipOnboardingExperiment(serverProvider,
            productionExperimentProvider, stagingExperimentProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
