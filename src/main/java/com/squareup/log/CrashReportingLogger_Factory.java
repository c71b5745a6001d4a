/*
 * Provides CrashReportingLogger instances to Dagger by holding one Provider per constructor
 * dependency and resolving them when an instance is requested. get() unwraps most providers on the
 * spot but hands three of them (the Mortar scope hierarchy, the view hierarchy and the country
 * code) to the logger still wrapped, so the logger can read those values later instead of at
 * construction. create() builds the factory from the providers, and newInstance() builds a logger
 * from values that are already resolved, so callers outside Dagger can use either step directly.
 */
package com.squareup.log;

import android.app.Application;
import android.content.res.Resources;

import com.squareup.CountryCode;
import com.squareup.analytics.common.ProcessUniqueId;
import com.squareup.firebase.versions.PlayServicesVersions;
import com.squareup.log.touch.ActivityTouchEventsInterceptor;
import com.squareup.util.Device;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CrashReportingLogger_Factory implements Factory<CrashReportingLogger> {
  private final Provider<Resources> resourcesProvider;

  /**
   * Three String providers (this one, the view hierarchy and the installation id) share the type
   * Provider<String> and differ only by their position in the constructor, create() and
   * newInstance(), so reordering them still compiles but silently swaps the values.
   */
  private final Provider<String> mortarScopeHierarchyProvider;

  private final Provider<String> viewHierarchyProvider;

  private final Provider<FeatureFlagsForLogs> featureFlagsForLogsProvider;

  private final Provider<Device> deviceProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<String> installationIdProvider;

  private final Provider<String> userAgentProvider;

  private final Provider<Long> startUptimeMsProvider;

  private final Provider<String> deviceSerialNumberProvider;

  private final Provider<PlayServicesVersions> playServicesVersionsProvider;

  private final Provider<ProcessUniqueId> processUniqueIdProvider;

  private final Provider<CountryCode> countryCodeProvider;

  private final Provider<ActivityTouchEventsInterceptor> activityTouchEventsInterceptorProvider;

  public CrashReportingLogger_Factory(
      Provider<Resources> resourcesProvider,
      Provider<String> mortarScopeHierarchyProvider,
      Provider<String> viewHierarchyProvider,
      Provider<FeatureFlagsForLogs> featureFlagsForLogsProvider,
      Provider<Device> deviceProvider,
      Provider<Application> applicationProvider,
      Provider<String> installationIdProvider,
      Provider<String> userAgentProvider,
      Provider<Long> startUptimeMsProvider,
      Provider<String> deviceSerialNumberProvider,
      Provider<PlayServicesVersions> playServicesVersionsProvider,
      Provider<ProcessUniqueId> processUniqueIdProvider,
      Provider<CountryCode> countryCodeProvider,
      Provider<ActivityTouchEventsInterceptor> activityTouchEventsInterceptorProvider) {
    // Only stores the providers; no provider is called here, so constructing the factory triggers
    // no dependency resolution.
    this.resourcesProvider = resourcesProvider;
    this.mortarScopeHierarchyProvider = mortarScopeHierarchyProvider;
    this.viewHierarchyProvider = viewHierarchyProvider;
    this.featureFlagsForLogsProvider = featureFlagsForLogsProvider;
    this.deviceProvider = deviceProvider;
    this.applicationProvider = applicationProvider;
    this.installationIdProvider = installationIdProvider;
    this.userAgentProvider = userAgentProvider;
    this.startUptimeMsProvider = startUptimeMsProvider;
    this.deviceSerialNumberProvider = deviceSerialNumberProvider;
    this.playServicesVersionsProvider = playServicesVersionsProvider;
    this.processUniqueIdProvider = processUniqueIdProvider;
    this.countryCodeProvider = countryCodeProvider;
    this.activityTouchEventsInterceptorProvider = activityTouchEventsInterceptorProvider;
  }

  /**
   * Each call builds a new CrashReportingLogger; the factory itself keeps no instance, so any
   * sharing depends on the scope the graph applies.
   */
  @Override
  public CrashReportingLogger get() {
    // Arguments must match the order of newInstance exactly; the same-typed String providers and
    // values would not be caught by the compiler if misplaced.
    return newInstance(
        resourcesProvider.get(),
        mortarScopeHierarchyProvider,
        viewHierarchyProvider,
        featureFlagsForLogsProvider.get(),
        deviceProvider.get(),
        applicationProvider.get(),
        installationIdProvider.get(),
        userAgentProvider.get(),
        startUptimeMsProvider.get(),
        deviceSerialNumberProvider.get(),
        playServicesVersionsProvider.get(),
        processUniqueIdProvider.get(),
        countryCodeProvider,
        activityTouchEventsInterceptorProvider.get());
  }

  /**
   * Static entry point for the generated graph; it only wraps the constructor and resolves
   * nothing.
   */
  public static CrashReportingLogger_Factory create(
      Provider<Resources> resourcesProvider,
      Provider<String> mortarScopeHierarchyProvider,
      Provider<String> viewHierarchyProvider,
      Provider<FeatureFlagsForLogs> featureFlagsForLogsProvider,
      Provider<Device> deviceProvider,
      Provider<Application> applicationProvider,
      Provider<String> installationIdProvider,
      Provider<String> userAgentProvider,
      Provider<Long> startUptimeMsProvider,
      Provider<String> deviceSerialNumberProvider,
      Provider<PlayServicesVersions> playServicesVersionsProvider,
      Provider<ProcessUniqueId> processUniqueIdProvider,
      Provider<CountryCode> countryCodeProvider,
      Provider<ActivityTouchEventsInterceptor> activityTouchEventsInterceptorProvider) {
    return new CrashReportingLogger_Factory(
        resourcesProvider,
        mortarScopeHierarchyProvider,
        viewHierarchyProvider,
        featureFlagsForLogsProvider,
        deviceProvider,
        applicationProvider,
        installationIdProvider,
        userAgentProvider,
        startUptimeMsProvider,
        deviceSerialNumberProvider,
        playServicesVersionsProvider,
        processUniqueIdProvider,
        countryCodeProvider,
        activityTouchEventsInterceptorProvider);
  }

  /**
   * Lets callers build a logger directly from resolved values while still supplying the three
   * lazily read dependencies as Providers.
   */
  public static CrashReportingLogger newInstance(
      Resources resources,
      Provider<String> mortarScopeHierarchyProvider,
      Provider<String> viewHierarchyProvider,
      FeatureFlagsForLogs featureFlagsForLogs,
      Device device,
      Application application,
      String installationId,
      String userAgent,
      long startUptimeMs,
      String deviceSerialNumber,
      PlayServicesVersions playServicesVersions,
      ProcessUniqueId processUniqueId,
      Provider<CountryCode> countryCodeProvider,
      ActivityTouchEventsInterceptor activityTouchEventsInterceptor) {
    return new CrashReportingLogger(
        resources,
        mortarScopeHierarchyProvider,
        viewHierarchyProvider,
        featureFlagsForLogs,
        device,
        application,
        installationId,
        userAgent,
        startUptimeMs,
        deviceSerialNumber,
        playServicesVersions,
        processUniqueId,
        countryCodeProvider,
        activityTouchEventsInterceptor);
  }
}
