/*
 * Fills the injectable fields of an ApiMainActivity from 33 Dagger providers. The static create
 * factory passes each provider to the constructor, which keeps it in a final field. injectMembers
 * then calls get() on every provider and hands each result to a static setter. The setters run in
 * three groups: those of SquareActivity_MembersInjector first, then those of
 * MainActivity_MembersInjector, then this class's own three setters for apiTransactionController,
 * apiAddCardOnFileController and apiReaderSettingsController. Nothing is resolved until
 * injectMembers runs.
 */
package com.squareup.ui.main;

import com.squareup.analytics.DeepLinkHelper;
import com.squareup.analytics.common.AnalyticsEnvironment;
import com.squareup.api.ApiAddCardOnFileController;
import com.squareup.api.ApiReaderSettingsController;
import com.squareup.api.ApiRequestController;
import com.squareup.api.ApiTransactionController;
import com.squareup.camerahelper.CameraHelper;
import com.squareup.core.location.monitors.ContinuousLocationMonitor;
import com.squareup.development.drawer.ContentViewInitializer;
import com.squareup.internet.InternetStatusMonitor;
import com.squareup.pauses.PauseAndResumePresenter;
import com.squareup.payment.OfflineModeMonitor;
import com.squareup.persistentbundle.PersistentBundleManager;
import com.squareup.radiography.FocusedActivityScanner;
import com.squareup.secure.SecureScopeManager;
import com.squareup.settings.server.Features;
import com.squareup.ui.ActivityDelegate;
import com.squareup.ui.ActivityResultHandler;
import com.squareup.ui.AndroidNfcState;
import com.squareup.ui.MediaButtonDisabler;
import com.squareup.ui.SquareActivity_MembersInjector;
import com.squareup.ui.StatusBarHelper;
import com.squareup.ui.UserInteraction;
import com.squareup.ui.systempermissions.SystemPermissionsPresenter;
import com.squareup.url.InvoiceShareUrlLauncher;
import com.squareup.usb.UsbDiscoverer;
import com.squareup.util.AndroidConfigurationChangeMonitor;
import com.squareup.util.BrowserLauncher;
import com.squareup.util.Device;
import com.squareup.util.ToastFactory;
import com.squareup.visibilitypresenter.ActivityVisibilityPresenter;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import java.util.Set;

import javax.inject.Provider;

public final class ApiMainActivity_MembersInjector implements MembersInjector<ApiMainActivity> {
  /**
   * Supplies the AnalyticsEnvironment passed to injectAnalyticsUpdater. The field is named after
   * that setter, not after the type it yields.
   */
  private final Provider<AnalyticsEnvironment> analyticsUpdaterProvider;

  private final Provider<ContentViewInitializer> contentViewInitializerProvider;

  private final Provider<ContinuousLocationMonitor> locationMonitorProvider;

  private final Provider<FocusedActivityScanner> focusedActivityScannerProvider;

  private final Provider<MediaButtonDisabler> mediaButtonDisablerProvider;

  private final Provider<InternetStatusMonitor> internetStatusMonitorProvider;

  /**
   * First of two providers of the same Features type. This one feeds
   * SquareActivity_MembersInjector.injectFeatures, and featuresProvider2 feeds
   * MainActivity_MembersInjector.injectFeatures.
   */
  private final Provider<Features> featuresProvider;

  private final Provider<PersistentBundleManager> persistentBundleManagerProvider;

  private final Provider<Device> deviceProvider;

  private final Provider<ActivityResultHandler> activityResultHandlerProvider;

  private final Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider;

  private final Provider<CameraHelper> cameraHelperProvider;

  private final Provider<LocationPresenter> locationPresenterProvider;

  /**
   * Feeds MainActivity_MembersInjector.injectPauseNarcPresenter; the field name follows that
   * setter rather than the PauseAndResumePresenter type.
   */
  private final Provider<PauseAndResumePresenter> pauseNarcPresenterProvider;

  private final Provider<ActivityVisibilityPresenter> activityVisibilityPresenterProvider;

  private final Provider<OfflineModeMonitor> offlineModeMonitorProvider;

  private final Provider<SystemPermissionsPresenter> permissionsPresenterProvider;

  private final Provider<PosContainer> posContainerProvider;

  /**
   * Second Features provider, read separately in injectMembers. Since get() is called once per
   * provider, the two injected Features values are the same object only if the binding behind them
   * returns one shared instance.
   */
  private final Provider<Features> featuresProvider2;

  private final Provider<StatusBarHelper> statusBarHelperProvider;

  private final Provider<ToastFactory> toastFactoryProvider;

  private final Provider<ApiRequestController> apiRequestControllerProvider;

  private final Provider<DeepLinkHelper> deepLinkHelperProvider;

  private final Provider<AndroidNfcState> nfcStateProvider;

  private final Provider<BrowserLauncher> browserLauncherProvider;

  private final Provider<SecureScopeManager> secureScopeManagerProvider;

  private final Provider<InvoiceShareUrlLauncher> invoiceShareUrlLauncherProvider;

  private final Provider<UsbDiscoverer> usbDiscovererProvider;

  private final Provider<UserInteraction> userInteractionProvider;

  /**
   * Yields a whole Set of ActivityDelegate from a single get() call, which injectMembers passes as
   * one value to injectAdditionalActivityDelegates.
   */
  private final Provider<Set<ActivityDelegate>> additionalActivityDelegatesProvider;

  /**
   * This provider and the two after it supply the only fields that this injector sets itself,
   * through its own static setters below.
   */
  private final Provider<ApiTransactionController> apiTransactionControllerProvider;

  private final Provider<ApiAddCardOnFileController> apiAddCardOnFileControllerProvider;

  private final Provider<ApiReaderSettingsController> apiReaderSettingsControllerProvider;

  /**
   * Stores the 33 providers and calls none of them, so building the injector creates no
   * dependencies. The parameter order must match create and the assignments below. The two
   * Features parameters share one type, so swapping them would still compile but would route each
   * value to the other setter.
   */
  public ApiMainActivity_MembersInjector(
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
      Provider<CameraHelper> cameraHelperProvider,
      Provider<LocationPresenter> locationPresenterProvider,
      Provider<PauseAndResumePresenter> pauseNarcPresenterProvider,
      Provider<ActivityVisibilityPresenter> activityVisibilityPresenterProvider,
      Provider<OfflineModeMonitor> offlineModeMonitorProvider,
      Provider<SystemPermissionsPresenter> permissionsPresenterProvider,
      Provider<PosContainer> posContainerProvider,
      Provider<Features> featuresProvider2,
      Provider<StatusBarHelper> statusBarHelperProvider,
      Provider<ToastFactory> toastFactoryProvider,
      Provider<ApiRequestController> apiRequestControllerProvider,
      Provider<DeepLinkHelper> deepLinkHelperProvider,
      Provider<AndroidNfcState> nfcStateProvider,
      Provider<BrowserLauncher> browserLauncherProvider,
      Provider<SecureScopeManager> secureScopeManagerProvider,
      Provider<InvoiceShareUrlLauncher> invoiceShareUrlLauncherProvider,
      Provider<UsbDiscoverer> usbDiscovererProvider,
      Provider<UserInteraction> userInteractionProvider,
      Provider<Set<ActivityDelegate>> additionalActivityDelegatesProvider,
      Provider<ApiTransactionController> apiTransactionControllerProvider,
      Provider<ApiAddCardOnFileController> apiAddCardOnFileControllerProvider,
      Provider<ApiReaderSettingsController> apiReaderSettingsControllerProvider) {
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
    this.cameraHelperProvider = cameraHelperProvider;
    this.locationPresenterProvider = locationPresenterProvider;
    this.pauseNarcPresenterProvider = pauseNarcPresenterProvider;
    this.activityVisibilityPresenterProvider = activityVisibilityPresenterProvider;
    this.offlineModeMonitorProvider = offlineModeMonitorProvider;
    this.permissionsPresenterProvider = permissionsPresenterProvider;
    this.posContainerProvider = posContainerProvider;
    this.featuresProvider2 = featuresProvider2;
    this.statusBarHelperProvider = statusBarHelperProvider;
    this.toastFactoryProvider = toastFactoryProvider;
    this.apiRequestControllerProvider = apiRequestControllerProvider;
    this.deepLinkHelperProvider = deepLinkHelperProvider;
    this.nfcStateProvider = nfcStateProvider;
    this.browserLauncherProvider = browserLauncherProvider;
    this.secureScopeManagerProvider = secureScopeManagerProvider;
    this.invoiceShareUrlLauncherProvider = invoiceShareUrlLauncherProvider;
    this.usbDiscovererProvider = usbDiscovererProvider;
    this.userInteractionProvider = userInteractionProvider;
    this.additionalActivityDelegatesProvider = additionalActivityDelegatesProvider;
    this.apiTransactionControllerProvider = apiTransactionControllerProvider;
    this.apiAddCardOnFileControllerProvider = apiAddCardOnFileControllerProvider;
    this.apiReaderSettingsControllerProvider = apiReaderSettingsControllerProvider;
  }

  /**
   * Static factory that passes its arguments to the constructor in the same order. It returns the
   * MembersInjector interface type, so callers depend only on injectMembers.
   */
  public static MembersInjector<ApiMainActivity> create(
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
      Provider<CameraHelper> cameraHelperProvider,
      Provider<LocationPresenter> locationPresenterProvider,
      Provider<PauseAndResumePresenter> pauseNarcPresenterProvider,
      Provider<ActivityVisibilityPresenter> activityVisibilityPresenterProvider,
      Provider<OfflineModeMonitor> offlineModeMonitorProvider,
      Provider<SystemPermissionsPresenter> permissionsPresenterProvider,
      Provider<PosContainer> posContainerProvider,
      Provider<Features> featuresProvider2,
      Provider<StatusBarHelper> statusBarHelperProvider,
      Provider<ToastFactory> toastFactoryProvider,
      Provider<ApiRequestController> apiRequestControllerProvider,
      Provider<DeepLinkHelper> deepLinkHelperProvider,
      Provider<AndroidNfcState> nfcStateProvider,
      Provider<BrowserLauncher> browserLauncherProvider,
      Provider<SecureScopeManager> secureScopeManagerProvider,
      Provider<InvoiceShareUrlLauncher> invoiceShareUrlLauncherProvider,
      Provider<UsbDiscoverer> usbDiscovererProvider,
      Provider<UserInteraction> userInteractionProvider,
      Provider<Set<ActivityDelegate>> additionalActivityDelegatesProvider,
      Provider<ApiTransactionController> apiTransactionControllerProvider,
      Provider<ApiAddCardOnFileController> apiAddCardOnFileControllerProvider,
      Provider<ApiReaderSettingsController> apiReaderSettingsControllerProvider) {
    return new ApiMainActivity_MembersInjector(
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
        cameraHelperProvider, 
        locationPresenterProvider, 
        pauseNarcPresenterProvider, 
        activityVisibilityPresenterProvider, 
        offlineModeMonitorProvider, 
        permissionsPresenterProvider, 
        posContainerProvider, 
        featuresProvider2, 
        statusBarHelperProvider, 
        toastFactoryProvider, 
        apiRequestControllerProvider, 
        deepLinkHelperProvider, 
        nfcStateProvider, 
        browserLauncherProvider, 
        secureScopeManagerProvider, 
        invoiceShareUrlLauncherProvider, 
        usbDiscovererProvider, 
        userInteractionProvider, 
        additionalActivityDelegatesProvider, 
        apiTransactionControllerProvider, 
        apiAddCardOnFileControllerProvider, 
        apiReaderSettingsControllerProvider);
  }

  /**
   * Each call invokes get() on all 33 providers. Calling it twice on one activity can therefore
   * replace fields with new instances wherever a binding is not scoped. The
   * SquareActivity_MembersInjector setters run before the MainActivity_MembersInjector ones, and
   * this class's own three setters run last. A provider whose get() throws stops injection
   * partway, leaving the later fields unset.
   */
  @Override
  public void injectMembers(ApiMainActivity instance) {
    // SquareActivity_MembersInjector group: the first eleven providers, from
    // analyticsUpdaterProvider to configurationChangeMonitorProvider, each go to the matching
    // setter on that injector.
    SquareActivity_MembersInjector.injectAnalyticsUpdater(instance, analyticsUpdaterProvider.get());
    SquareActivity_MembersInjector.injectContentViewInitializer(instance, contentViewInitializerProvider.get());
    SquareActivity_MembersInjector.injectLocationMonitor(instance, locationMonitorProvider.get());
    SquareActivity_MembersInjector.injectFocusedActivityScanner(instance, focusedActivityScannerProvider.get());
    SquareActivity_MembersInjector.injectMediaButtonDisabler(instance, mediaButtonDisablerProvider.get());
    SquareActivity_MembersInjector.injectInternetStatusMonitor(instance, internetStatusMonitorProvider.get());
    SquareActivity_MembersInjector.injectFeatures(instance, featuresProvider.get());
    SquareActivity_MembersInjector.injectPersistentBundleManager(instance, persistentBundleManagerProvider.get());
    SquareActivity_MembersInjector.injectDevice(instance, deviceProvider.get());
    SquareActivity_MembersInjector.injectActivityResultHandler(instance, activityResultHandlerProvider.get());
    SquareActivity_MembersInjector.injectConfigurationChangeMonitor(instance, configurationChangeMonitorProvider.get());
    // MainActivity_MembersInjector group: nineteen providers, from cameraHelperProvider to
    // additionalActivityDelegatesProvider.
    MainActivity_MembersInjector.injectCameraHelper(instance, cameraHelperProvider.get());
    MainActivity_MembersInjector.injectLocationPresenter(instance, locationPresenterProvider.get());
    MainActivity_MembersInjector.injectPauseNarcPresenter(instance, pauseNarcPresenterProvider.get());
    MainActivity_MembersInjector.injectActivityVisibilityPresenter(instance, activityVisibilityPresenterProvider.get());
    MainActivity_MembersInjector.injectOfflineModeMonitor(instance, offlineModeMonitorProvider.get());
    MainActivity_MembersInjector.injectPermissionsPresenter(instance, permissionsPresenterProvider.get());
    MainActivity_MembersInjector.injectPosContainer(instance, posContainerProvider.get());
    // Uses featuresProvider2, not featuresProvider, matching the pairing in the constructor.
    MainActivity_MembersInjector.injectFeatures(instance, featuresProvider2.get());
    MainActivity_MembersInjector.injectStatusBarHelper(instance, statusBarHelperProvider.get());
    MainActivity_MembersInjector.injectToastFactory(instance, toastFactoryProvider.get());
    MainActivity_MembersInjector.injectApiRequestController(instance, apiRequestControllerProvider.get());
    MainActivity_MembersInjector.injectDeepLinkHelper(instance, deepLinkHelperProvider.get());
    MainActivity_MembersInjector.injectNfcState(instance, nfcStateProvider.get());
    MainActivity_MembersInjector.injectBrowserLauncher(instance, browserLauncherProvider.get());
    MainActivity_MembersInjector.injectSecureScopeManager(instance, secureScopeManagerProvider.get());
    MainActivity_MembersInjector.injectInvoiceShareUrlLauncher(instance, invoiceShareUrlLauncherProvider.get());
    MainActivity_MembersInjector.injectUsbDiscoverer(instance, usbDiscovererProvider.get());
    MainActivity_MembersInjector.injectUserInteraction(instance, userInteractionProvider.get());
    MainActivity_MembersInjector.injectAdditionalActivityDelegates(instance, additionalActivityDelegatesProvider.get());
    // The three ApiMainActivity fields are set last, through the static setters declared below.
    injectApiTransactionController(instance, apiTransactionControllerProvider.get());
    injectApiAddCardOnFileController(instance, apiAddCardOnFileControllerProvider.get());
    injectApiReaderSettingsController(instance, apiReaderSettingsControllerProvider.get());
  }

  /**
   * Assigns the field directly, so the field must be visible from this package. The annotation
   * string names the exact field that this setter writes. Because the method is public and static,
   * code can set the field without building an injector.
   */
  @InjectedFieldSignature("com.squareup.ui.main.ApiMainActivity.apiTransactionController")
  public static void injectApiTransactionController(ApiMainActivity instance,
      ApiTransactionController apiTransactionController) {
    instance.apiTransactionController = apiTransactionController;
  }

  /**
   * Same pattern as injectApiTransactionController, for the apiAddCardOnFileController field named
   * in the annotation.
   */
  @InjectedFieldSignature("com.squareup.ui.main.ApiMainActivity.apiAddCardOnFileController")
  public static void injectApiAddCardOnFileController(ApiMainActivity instance,
      ApiAddCardOnFileController apiAddCardOnFileController) {
    instance.apiAddCardOnFileController = apiAddCardOnFileController;
  }

  /**
   * Same pattern again, for apiReaderSettingsController, the last field that injectMembers fills.
   */
  @InjectedFieldSignature("com.squareup.ui.main.ApiMainActivity.apiReaderSettingsController")
  public static void injectApiReaderSettingsController(ApiMainActivity instance,
      ApiReaderSettingsController apiReaderSettingsController) {
    instance.apiReaderSettingsController = apiReaderSettingsController;
  }
}
