/*
 * Dagger module that wires the A/B experiment objects into the app scope. The nested Prod module
 * binds ServerExperiments as the ExperimentStorage. The Bran prompt experiment and the list of all
 * experiments are app-scoped singletons, and the experiment cache is a Gson-backed preference
 * stored under the key "experiments". The IposSkipOnboarding profile is chosen from the production
 * and staging variants with the help of the Server.
 */
package com.squareup.experiments.abviz;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.http.Server;
import com.squareup.settings.DeviceSettings;
import com.squareup.settings.Preferences;
import com.squareup.settings.server.Features;

import dagger.Binds;
import dagger.Lazy;
import dagger.Provides;

import java.util.Arrays;
import java.util.List;

import shadow.com.google.gson.Gson;

@dagger.Module
public class ExperimentsModule {
  @dagger.Module public abstract static class Prod {
    @Binds abstract ExperimentStorage provideExperiments(ServerExperiments experiments);
  }

  /**
   * Takes a Lazy storage, so the ExperimentStorage is only obtained when the experiment first
   * calls get on it.
   */
  @Provides @SingleIn(AppScope.class)
  static BranPaymentPromptVariationsExperiment provideBranPaymentPromptExperiment(
      Lazy<ExperimentStorage> experimentStorage, Features features) {
    return new BranPaymentPromptVariationsExperiment(experimentStorage, features);
  }

  @Provides @SingleIn(AppScope.class)
  static List<ExperimentProfile> provideAllExperiments(
      BranPaymentPromptVariationsExperiment branPaymentPromptVariations,
      @IposSkipOnboardingExperiment ExperimentProfile iposSkipOnboardingExperiment,
      SquareCardOrderingInstantDigitalIssuanceExperiment squareCardOrderingInstantDigitalIssuance) {
    // Arrays.asList gives a fixed-size list in this order; adding an experiment means adding a
    // parameter and an element here.
    return Arrays.asList(branPaymentPromptVariations, iposSkipOnboardingExperiment,
        squareCardOrderingInstantDigitalIssuance);
  }

  @Provides @SingleIn(AppScope.class)
  static Preference<ExperimentMap> provideExperimentsCache(@DeviceSettings RxSharedPreferences prefs,
      Gson gson) {
    // Uses an empty ExperimentMap as the default when nothing has been stored under "experiments"
    // yet.
    return Preferences.getGsonScalar(prefs, "experiments", gson, new ExperimentMap());
  }

  /**
   * Not scoped, so Dagger calls this again for each injection; the chosen profile comes from
   * chooseExperiment given the server and both variants.
   */
  @Provides @IposSkipOnboardingExperiment
  static ExperimentProfile provideIposSkipOnboardingExperiment(Server server,
      IposSkipOnboardingProductionExperiment productionExperiment,
      IposSkipOnboardingStagingExperiment stagingExperiment) {
    return ExperimentsKt.chooseExperiment(server, productionExperiment, stagingExperiment);
  }
}
