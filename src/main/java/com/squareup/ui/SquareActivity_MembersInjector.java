/*
 * Dagger MembersInjector for SquareActivity: it keeps one Provider per injected field, and
 * injectMembers pulls a value from each provider and writes it into the matching package-visible
 * field of the activity. The static inject methods each set one field and can also be called on
 * their own, each annotated with the field it writes. create is a static factory that passes its
 * eleven providers to the constructor in the same order.
 */
package com.squareup.ui;

import com.squareup.analytics.common.AnalyticsEnvironment;
import com.squareup.core.location.monitors.ContinuousLocationMonitor;
import com.squareup.development.drawer.ContentViewInitializer;
import com.squareup.internet.InternetStatusMonitor;
import com.squareup.persistentbundle.PersistentBundleManager;
import com.squareup.radiography.FocusedActivityScanner;
import com.squareup.settings.server.Features;
import com.squareup.util.AndroidConfigurationChangeMonitor;
import com.squareup.util.Device;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class SquareActivity_MembersInjector implements MembersInjector<SquareActivity> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks them again; whether
   * that yields a new or a shared object depends on the bindings behind them.
   */
  private final Provider<AnalyticsEnvironment> analyticsUpdaterProvider;

  private final Provider<ContentViewInitializer> contentViewInitializerProvider;

  private final Provider<ContinuousLocationMonitor> locationMonitorProvider;

  private final Provider<FocusedActivityScanner> focusedActivityScannerProvider;

  private final Provider<MediaButtonDisabler> mediaButtonDisablerProvider;

  private final Provider<InternetStatusMonitor> internetStatusMonitorProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<PersistentBundleManager> persistentBundleManagerProvider;

  private final Provider<Device> deviceProvider;

  private final Provider<ActivityResultHandler> activityResultHandlerProvider;

  private final Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider;

  /**
   * Stores the eleven providers as given; the parameter order must match the one create passes.
   */
  public SquareActivity_MembersInjector(
      Provider<AnalyticsEnvironment> analyticsUpdaterProvider,
      Provider<ContentViewInitializer> contentViewInitializerProvider,
      Provider<ContinuousLocationMonitor> locationMonitorProvider,
      Provider<FocusedActivityScanner> focusedActivityScannerProvider,
      Provider<MediaButtonDisabler> mediaButtonDisablerProvider,
      Provider<InternetStatusMonitor> internetStatusMonitorProvider,
      Provider<Features> featuresProvider,
      Provider<PersistentBundleManager> persistentBundleManagerProvider,
      Provider<Device> deviceProvider,
      Provider<ActivityResultHandler> activityResultHandlerProvider,
      Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider) {
    this.analyticsUpdaterProvider = analyticsUpdaterProvider;
    this.contentViewInitializerProvider = contentViewInitializerProvider;
    this.locationMonitorProvider = locationMonitorProvider;
    this.focusedActivityScannerProvider = focusedActivityScannerProvider;
    this.mediaButtonDisablerProvider = mediaButtonDisablerProvider;
    this.internetStatusMonitorProvider = internetStatusMonitorProvider;
    this.featuresProvider = featuresProvider;
    this.persistentBundleManagerProvider = persistentBundleManagerProvider;
    this.deviceProvider = deviceProvider;
    this.activityResultHandlerProvider = activityResultHandlerProvider;
    this.configurationChangeMonitorProvider = configurationChangeMonitorProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor; it adds no logic of its own.
   */
  public static MembersInjector<SquareActivity> create(
      Provider<AnalyticsEnvironment> analyticsUpdaterProvider,
      Provider<ContentViewInitializer> contentViewInitializerProvider,
      Provider<ContinuousLocationMonitor> locationMonitorProvider,
      Provider<FocusedActivityScanner> focusedActivityScannerProvider,
      Provider<MediaButtonDisabler> mediaButtonDisablerProvider,
      Provider<InternetStatusMonitor> internetStatusMonitorProvider,
      Provider<Features> featuresProvider,
      Provider<PersistentBundleManager> persistentBundleManagerProvider,
      Provider<Device> deviceProvider,
      Provider<ActivityResultHandler> activityResultHandlerProvider,
      Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider) {
    return new SquareActivity_MembersInjector(
        analyticsUpdaterProvider,
        contentViewInitializerProvider,
        locationMonitorProvider,
        focusedActivityScannerProvider,
        mediaButtonDisablerProvider,
        internetStatusMonitorProvider,
        featuresProvider,
        persistentBundleManagerProvider,
        deviceProvider,
        activityResultHandlerProvider,
        configurationChangeMonitorProvider);
  }

  @Override
  public void injectMembers(SquareActivity instance) {
    // Fields are written in this fixed order; if a provider throws, fields earlier in the list
    // keep their new values and later ones stay unset.
    injectAnalyticsUpdater(instance, analyticsUpdaterProvider.get());
    injectContentViewInitializer(instance, contentViewInitializerProvider.get());
    injectLocationMonitor(instance, locationMonitorProvider.get());
    injectFocusedActivityScanner(instance, focusedActivityScannerProvider.get());
    injectMediaButtonDisabler(instance, mediaButtonDisablerProvider.get());
    injectInternetStatusMonitor(instance, internetStatusMonitorProvider.get());
    injectFeatures(instance, featuresProvider.get());
    injectPersistentBundleManager(instance, persistentBundleManagerProvider.get());
    injectDevice(instance, deviceProvider.get());
    injectActivityResultHandler(instance, activityResultHandlerProvider.get());
    injectConfigurationChangeMonitor(instance, configurationChangeMonitorProvider.get());
  }

  /**
   * Read in SquareActivity.onStart after super.onStart. Writes the package-visible field directly,
   * which is why this class sits in the same package.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.analyticsUpdater")
  public static void injectAnalyticsUpdater(SquareActivity instance,
      AnalyticsEnvironment analyticsUpdater) {
    instance.analyticsUpdater = analyticsUpdater;
  }

  /**
   * Every setContentView overload of SquareActivity hands its view to this object.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.contentViewInitializer")
  public static void injectContentViewInitializer(SquareActivity instance,
      ContentViewInitializer contentViewInitializer) {
    instance.contentViewInitializer = contentViewInitializer;
  }

  /**
   * Started, paused and retuned by onWindowFocusChanged and the location interval helpers, only
   * for activities that require location.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.locationMonitor")
  public static void injectLocationMonitor(SquareActivity instance,
      ContinuousLocationMonitor locationMonitor) {
    instance.locationMonitor = locationMonitor;
  }

  /**
   * Set as focused in onResume before super and reset in onPause after super.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.focusedActivityScanner")
  public static void injectFocusedActivityScanner(SquareActivity instance,
      FocusedActivityScanner focusedActivityScanner) {
    instance.focusedActivityScanner = focusedActivityScanner;
  }

  /**
   * Told onResume when input is re-enabled and onPause only while the activity is running.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.mediaButtonDisabler")
  public static void injectMediaButtonDisabler(SquareActivity instance,
      MediaButtonDisabler mediaButtonDisabler) {
    instance.mediaButtonDisabler = mediaButtonDisabler;
  }

  /**
   * Asked to log network status on each onResume that re-enables input.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.internetStatusMonitor")
  public static void injectInternetStatusMonitor(SquareActivity instance,
      InternetStatusMonitor internetStatusMonitor) {
    instance.internetStatusMonitor = internetStatusMonitor;
  }

  @InjectedFieldSignature("com.squareup.ui.SquareActivity.features")
  public static void injectFeatures(SquareActivity instance, Features features) {
    instance.features = features;
  }

  /**
   * Used only for saving; restoring fetches its own manager from the app component because it runs
   * before injection.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.persistentBundleManager")
  public static void injectPersistentBundleManager(SquareActivity instance,
      PersistentBundleManager persistentBundleManager) {
    instance.persistentBundleManager = persistentBundleManager;
  }

  /**
   * Consulted once in onCreate to decide the portrait lock.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.device")
  public static void injectDevice(SquareActivity instance, Device device) {
    instance.device = device;
  }

  /**
   * Receives every activity result after the superclass has handled it.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.activityResultHandler")
  public static void injectActivityResultHandler(SquareActivity instance,
      ActivityResultHandler activityResultHandler) {
    instance.activityResultHandler = activityResultHandler;
  }

  /**
   * Fired at the end of onCreate and after each super.onConfigurationChanged.
   */
  @InjectedFieldSignature("com.squareup.ui.SquareActivity.configurationChangeMonitor")
  public static void injectConfigurationChangeMonitor(SquareActivity instance,
      AndroidConfigurationChangeMonitor configurationChangeMonitor) {
    instance.configurationChangeMonitor = configurationChangeMonitor;
  }
}
