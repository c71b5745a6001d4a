/*
 * PaymentActivity_MembersInjector fills the injected fields of a PaymentActivity from a fixed set
 * of providers. It holds one Provider per field: eleven for fields inherited from SquareActivity
 * and three for PaymentActivity's own fields. injectMembers calls get on each provider and writes
 * the value into the instance. The inherited fields are written through static setters on
 * SquareActivity_MembersInjector, and the three own fields through the static setters at the end
 * of this class, which can also be called on their own. create and the constructor take the
 * providers in the same fixed order.
 */
package com.squareup.ui;

import com.squareup.account.LegacyAuthenticator;
import com.squareup.analytics.common.AnalyticsEnvironment;
import com.squareup.core.location.monitors.ContinuousLocationMonitor;
import com.squareup.development.drawer.ContentViewInitializer;
import com.squareup.internet.InternetStatusMonitor;
import com.squareup.loggedout.LoggedOutStarter;
import com.squareup.persistentbundle.PersistentBundleManager;
import com.squareup.radiography.FocusedActivityScanner;
import com.squareup.settings.server.Features;
import com.squareup.util.AndroidConfigurationChangeMonitor;
import com.squareup.util.Device;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

import shadow.com.squareup.mortar.LoggedInMortarContext;

public final class PaymentActivity_MembersInjector implements MembersInjector<PaymentActivity> {
  /**
   * Providers are stored rather than values. get runs on every injectMembers call, so whether
   * instances are shared depends on how each provider is scoped.
   */
  private final Provider<AnalyticsEnvironment> analyticsUpdaterProvider;

  private final Provider<ContentViewInitializer> contentViewInitializerProvider;

  private final Provider<ContinuousLocationMonitor> locationMonitorProvider;

  private final Provider<FocusedActivityScanner> focusedActivityScannerProvider;

  /**
   * MediaButtonDisabler and ActivityResultHandler need no import because they live in this same
   * package.
   */
  private final Provider<MediaButtonDisabler> mediaButtonDisablerProvider;

  private final Provider<InternetStatusMonitor> internetStatusMonitorProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<PersistentBundleManager> persistentBundleManagerProvider;

  private final Provider<Device> deviceProvider;

  private final Provider<ActivityResultHandler> activityResultHandlerProvider;

  private final Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider;

  /**
   * The last three providers serve PaymentActivity's own fields; the ones before them serve
   * inherited SquareActivity fields.
   */
  private final Provider<LegacyAuthenticator> authenticatorProvider;

  private final Provider<LoggedOutStarter> loggedOutStarterProvider;

  private final Provider<LoggedInMortarContext> loggedInMortarContextProvider;

  /**
   * Every parameter has a distinct Provider type, so passing them in the wrong order does not
   * compile.
   */
  public PaymentActivity_MembersInjector(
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
      Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider,
      Provider<LegacyAuthenticator> authenticatorProvider,
      Provider<LoggedOutStarter> loggedOutStarterProvider,
      Provider<LoggedInMortarContext> loggedInMortarContextProvider) {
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
    this.authenticatorProvider = authenticatorProvider;
    this.loggedOutStarterProvider = loggedOutStarterProvider;
    this.loggedInMortarContextProvider = loggedInMortarContextProvider;
  }

  /**
   * create is a static factory that passes its arguments to the constructor unchanged, in the same
   * order.
   */
  public static MembersInjector<PaymentActivity> create(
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
      Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider,
      Provider<LegacyAuthenticator> authenticatorProvider,
      Provider<LoggedOutStarter> loggedOutStarterProvider,
      Provider<LoggedInMortarContext> loggedInMortarContextProvider) {
    return new PaymentActivity_MembersInjector(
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
        configurationChangeMonitorProvider,
        authenticatorProvider,
        loggedOutStarterProvider,
        loggedInMortarContextProvider);
  }

  /**
   * The inherited fields are written first and PaymentActivity's own fields last. Each provider is
   * asked for exactly one value per call.
   */
  @Override
  public void injectMembers(PaymentActivity instance) {
    // Each inherited field is written by the matching static setter on
    // SquareActivity_MembersInjector.
    SquareActivity_MembersInjector.injectAnalyticsUpdater(instance, analyticsUpdaterProvider.get());
    SquareActivity_MembersInjector.injectContentViewInitializer(
        instance, contentViewInitializerProvider.get());
    SquareActivity_MembersInjector.injectLocationMonitor(instance, locationMonitorProvider.get());
    SquareActivity_MembersInjector.injectFocusedActivityScanner(
        instance, focusedActivityScannerProvider.get());
    SquareActivity_MembersInjector.injectMediaButtonDisabler(
        instance, mediaButtonDisablerProvider.get());
    SquareActivity_MembersInjector.injectInternetStatusMonitor(
        instance, internetStatusMonitorProvider.get());
    SquareActivity_MembersInjector.injectFeatures(instance, featuresProvider.get());
    SquareActivity_MembersInjector.injectPersistentBundleManager(
        instance, persistentBundleManagerProvider.get());
    SquareActivity_MembersInjector.injectDevice(instance, deviceProvider.get());
    SquareActivity_MembersInjector.injectActivityResultHandler(
        instance, activityResultHandlerProvider.get());
    SquareActivity_MembersInjector.injectConfigurationChangeMonitor(
        instance, configurationChangeMonitorProvider.get());
    // These three fields feed startNextActivity, so they must be set before PaymentActivity's
    // first onResume.
    injectAuthenticator(instance, authenticatorProvider.get());
    injectLoggedOutStarter(instance, loggedOutStarterProvider.get());
    injectLoggedInMortarContext(instance, loggedInMortarContextProvider.get());
  }

  /**
   * The annotation names the target field. The setter writes PaymentActivity's field directly,
   * which works only while that field is not private and this class stays in the same package.
   */
  @InjectedFieldSignature("com.squareup.ui.PaymentActivity.authenticator")
  public static void injectAuthenticator(
      PaymentActivity instance, LegacyAuthenticator authenticator) {
    // A null instance throws NullPointerException here; a null value is stored as given, with no
    // check.
    instance.authenticator = authenticator;
  }

  @InjectedFieldSignature("com.squareup.ui.PaymentActivity.loggedOutStarter")
  public static void injectLoggedOutStarter(
      PaymentActivity instance, LoggedOutStarter loggedOutStarter) {
    instance.loggedOutStarter = loggedOutStarter;
  }

  @InjectedFieldSignature("com.squareup.ui.PaymentActivity.loggedInMortarContext")
  public static void injectLoggedInMortarContext(
      PaymentActivity instance, LoggedInMortarContext loggedInMortarContext) {
    instance.loggedInMortarContext = loggedInMortarContext;
  }
}
