/*
 * Dagger Factory that supplies the list of all experiment profiles. get() asks each of the three
 * providers for its instance on every call and passes them to the module's provideAllExperiments.
 * The list keeps that order: the Bran prompt experiment, the IposSkipOnboarding profile, then the
 * card ordering experiment. Scoping to the app is left to whatever wraps this factory, since
 * nothing is cached here.
 */
package com.squareup.experiments.abviz;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ExperimentsModule_ProvideAllExperimentsFactory
    implements Factory<List<ExperimentProfile>> {
  private final Provider<BranPaymentPromptVariationsExperiment>
          branPaymentPromptVariationsProvider;

  /**
   * Supplies the profile bound with the IposSkipOnboardingExperiment qualifier, which is why its
   * type is the general ExperimentProfile.
   */
  private final Provider<ExperimentProfile> iposSkipOnboardingExperimentProvider;

  private final Provider<SquareCardOrderingInstantDigitalIssuanceExperiment>
          squareCardOrderingInstantDigitalIssuanceProvider;

  public ExperimentsModule_ProvideAllExperimentsFactory(
      Provider<BranPaymentPromptVariationsExperiment> branPaymentPromptVariationsProvider,
      Provider<ExperimentProfile> iposSkipOnboardingExperimentProvider,
      Provider<SquareCardOrderingInstantDigitalIssuanceExperiment>
              squareCardOrderingInstantDigitalIssuanceProvider) {
    this.branPaymentPromptVariationsProvider = branPaymentPromptVariationsProvider;
    this.iposSkipOnboardingExperimentProvider = iposSkipOnboardingExperimentProvider;
    this.squareCardOrderingInstantDigitalIssuanceProvider =
        squareCardOrderingInstantDigitalIssuanceProvider;
  }

  @Override
  public List<ExperimentProfile> get() {
    // All three providers are resolved eagerly in argument order before the module method runs, so
    // a failing provider stops the list from being built.
    return provideAllExperiments(branPaymentPromptVariationsProvider.get(),
        iposSkipOnboardingExperimentProvider.get(),
        squareCardOrderingInstantDigitalIssuanceProvider.get());
  }

  /**
   * Static entry point used by the component wiring; it is equivalent to calling the constructor.
   */
  public static ExperimentsModule_ProvideAllExperimentsFactory create(
      Provider<BranPaymentPromptVariationsExperiment> branPaymentPromptVariationsProvider,
      Provider<ExperimentProfile> iposSkipOnboardingExperimentProvider,
      Provider<SquareCardOrderingInstantDigitalIssuanceExperiment>
              squareCardOrderingInstantDigitalIssuanceProvider) {
    return new ExperimentsModule_ProvideAllExperimentsFactory(branPaymentPromptVariationsProvider,
        iposSkipOnboardingExperimentProvider, squareCardOrderingInstantDigitalIssuanceProvider);
  }

  /**
   * Proxies {@link ExperimentsModule#provideAllExperiments(
   * BranPaymentPromptVariationsExperiment, ExperimentProfile,
   * SquareCardOrderingInstantDigitalIssuanceExperiment)}.
   */
  public static List<ExperimentProfile> provideAllExperiments(
      BranPaymentPromptVariationsExperiment branPaymentPromptVariationsProvider,
      ExperimentProfile iposSkipOnboardingExperimentProvider,
      SquareCardOrderingInstantDigitalIssuanceExperiment
              squareCardOrderingInstantDigitalIssuanceProvider) {
    // Enforces that the module method never returns null and throws a NullPointerException with
    // this message if it does.
    return Preconditions.checkNotNull(
        ExperimentsModule.provideAllExperiments(branPaymentPromptVariationsProvider,
            iposSkipOnboardingExperimentProvider, squareCardOrderingInstantDigitalIssuanceProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
