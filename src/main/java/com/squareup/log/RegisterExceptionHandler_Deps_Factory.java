/*
 * Builds the RegisterExceptionHandler.Deps bundle for Dagger. Each of its three inputs arrives as
 * a Provider. The logger set and the notification display are resolved once per get() call. The
 * Features provider is handed over as-is, so the handler can read feature flags only when a crash
 * is being handled and not when Deps is built. create() and newInstance() are static entry points
 * that build the factory or the Deps object directly.
 */
package com.squareup.log;

import com.squareup.crash.CrashAdditionalLogger;
import com.squareup.settings.server.Features;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class RegisterExceptionHandler_Deps_Factory
    implements Factory<RegisterExceptionHandler.Deps> {
  private final Provider<Set<CrashAdditionalLogger>> additionalLoggersProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<CrashNotificationDisplay> crashNotificationDisplayProvider;

  public RegisterExceptionHandler_Deps_Factory(
      Provider<Set<CrashAdditionalLogger>> additionalLoggersProvider,
      Provider<Features> featuresProvider,
      Provider<CrashNotificationDisplay> crashNotificationDisplayProvider) {
    this.additionalLoggersProvider = additionalLoggersProvider;
    this.featuresProvider = featuresProvider;
    this.crashNotificationDisplayProvider = crashNotificationDisplayProvider;
  }

  @Override
  public RegisterExceptionHandler.Deps get() {
    // The Features provider is passed unresolved so that the restart flag is looked up at crash
    // time.
    return newInstance(
        additionalLoggersProvider.get(),
        featuresProvider,
        crashNotificationDisplayProvider.get());
  }

  public static RegisterExceptionHandler_Deps_Factory create(
      Provider<Set<CrashAdditionalLogger>> additionalLoggersProvider,
      Provider<Features> featuresProvider,
      Provider<CrashNotificationDisplay> crashNotificationDisplayProvider) {
    return new RegisterExceptionHandler_Deps_Factory(
        additionalLoggersProvider, featuresProvider, crashNotificationDisplayProvider);
  }

  public static RegisterExceptionHandler.Deps newInstance(
      Set<CrashAdditionalLogger> additionalLoggers,
      Provider<Features> featuresProvider,
      CrashNotificationDisplay crashNotificationDisplay) {
    return new RegisterExceptionHandler.Deps(
        additionalLoggers, featuresProvider, crashNotificationDisplay);
  }
}
