/*
 * Fills the injectable fields of a MainActivity from thirty Dagger providers. The create factory
 * and the constructor only store the providers, and nothing is resolved until injectMembers runs.
 * injectMembers calls get() on each provider once and hands each value to a static setter. The
 * first eleven values go through SquareActivity_MembersInjector's setters and the other nineteen
 * through this class's own setters, each of which writes one MainActivity field directly. The
 * static setters can also be called alone to set a single field without building the injector.
 */
package com.squareup.ui.main;

import com.squareup.analytics.DeepLinkHelper;
import com.squareup.analytics.common.AnalyticsEnvironment;
import com.squareup.api.ApiRequestController;
import com.squareup.camerahelper.CameraHelper;
import com.squareup.core.location.monitors.ContinuousLocationMonitor;
import com.squareup.dagger.ActivityScope;
import com.squareup.dagger.ForScope;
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

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Paired with SquareActivity_MembersInjector.injectAnalyticsUpdater in injectMembers. The field
   * name follows that setter, not the AnalyticsEnvironment type it yields.
   */
  private final Provider<AnalyticsEnvironment> analyticsUpdaterProvider;

  private final Provider<ContentViewInitializer> contentViewInitializerProvider;

  private final Provider<ContinuousLocationMonitor> locationMonitorProvider;

  private final Provider<FocusedActivityScanner> focusedActivityScannerProvider;

  private final Provider<MediaButtonDisabler> mediaButtonDisablerProvider;

  private final Provider<InternetStatusMonitor> internetStatusMonitorProvider;

  /**
   * Feeds the field that SquareActivity_MembersInjector.injectFeatures sets. featuresProvider2
   * below feeds MainActivity.features, so the two Features providers are kept and resolved
   * separately.
   */
  private final Provider<Features> featuresProvider;

  private final Provider<PersistentBundleManager> persistentBundleManagerProvider;

  private final Provider<Device> deviceProvider;

  private final Provider<ActivityResultHandler> activityResultHandlerProvider;

  /**
   * Last of the eleven providers whose values go through SquareActivity_MembersInjector rather
   * than this class's setters.
   */
  private final Provider<AndroidConfigurationChangeMonitor> configurationChangeMonitorProvider;

  /**
   * First of the nineteen providers whose values land in MainActivity's own fields through the
   * setters at the end of this class.
   */
  private final Provider<CameraHelper> cameraHelperProvider;

  private final Provider<LocationPresenter> locationPresenterProvider;

  /**
   * Named after the pauseNarcPresenter field it fills, not after its PauseAndResumePresenter type.
   */
  private final Provider<PauseAndResumePresenter> pauseNarcPresenterProvider;

  private final Provider<ActivityVisibilityPresenter> activityVisibilityPresenterProvider;

  private final Provider<OfflineModeMonitor> offlineModeMonitorProvider;

  private final Provider<SystemPermissionsPresenter> permissionsPresenterProvider;

  private final Provider<PosContainer> posContainerProvider;

  /**
   * Second Provider<Features>, used only for MainActivity.features. Swapping it with
   * featuresProvider would still compile, so the pairing rests on argument order alone.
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

  private final Provider<Set<ActivityDelegate>> additionalActivityDelegatesProvider;

  public MainActivity_MembersInjector(Provider<AnalyticsEnvironment> analyticsUpdaterProvider,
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
      Provider<Set<ActivityDelegate>> additionalActivityDelegatesProvider) {
    // Stores each provider without calling get(), so building the injector resolves no dependency.
    // Argument order must match create and the field list one to one, because several parameters
    // share a type and a swap would not be caught by the compiler.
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
  }

  /**
   * Passes its thirty arguments straight to the constructor in the same order. It caches nothing,
   * so each call yields a new injector over the same providers.
   */
  public static MembersInjector<MainActivity> create(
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
      Provider<Set<ActivityDelegate>> additionalActivityDelegatesProvider) {
    return new MainActivity_MembersInjector(analyticsUpdaterProvider, contentViewInitializerProvider, locationMonitorProvider, focusedActivityScannerProvider, mediaButtonDisablerProvider, internetStatusMonitorProvider, featuresProvider, persistentBundleManagerProvider, deviceProvider, activityResultHandlerProvider, configurationChangeMonitorProvider, cameraHelperProvider, locationPresenterProvider, pauseNarcPresenterProvider, activityVisibilityPresenterProvider, offlineModeMonitorProvider, permissionsPresenterProvider, posContainerProvider, featuresProvider2, statusBarHelperProvider, toastFactoryProvider, apiRequestControllerProvider, deepLinkHelperProvider, nfcStateProvider, browserLauncherProvider, secureScopeManagerProvider, invoiceShareUrlLauncherProvider, usbDiscovererProvider, userInteractionProvider, additionalActivityDelegatesProvider);
  }

  /**
   * Resolves every provider once per call and assigns the results in a fixed order: the eleven
   * inherited fields first, then MainActivity's own. If a provider throws, the exception
   * propagates and the later fields keep their prior values. Calling this twice on the same
   * activity calls get() again and overwrites every field with whatever the providers return then.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // These static helpers live in SquareActivity_MembersInjector, so changes to the inherited
    // fields belong there, not in this class.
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
    // From here on the setters are this class's own and assign MainActivity fields directly.
    injectCameraHelper(instance, cameraHelperProvider.get());
    injectLocationPresenter(instance, locationPresenterProvider.get());
    injectPauseNarcPresenter(instance, pauseNarcPresenterProvider.get());
    injectActivityVisibilityPresenter(instance, activityVisibilityPresenterProvider.get());
    injectOfflineModeMonitor(instance, offlineModeMonitorProvider.get());
    injectPermissionsPresenter(instance, permissionsPresenterProvider.get());
    injectPosContainer(instance, posContainerProvider.get());
    // Uses featuresProvider2, not featuresProvider. This setter fills MainActivity.features, while
    // the call above filled the field that SquareActivity_MembersInjector.injectFeatures targets.
    injectFeatures(instance, featuresProvider2.get());
    injectStatusBarHelper(instance, statusBarHelperProvider.get());
    injectToastFactory(instance, toastFactoryProvider.get());
    injectApiRequestController(instance, apiRequestControllerProvider.get());
    injectDeepLinkHelper(instance, deepLinkHelperProvider.get());
    injectNfcState(instance, nfcStateProvider.get());
    injectBrowserLauncher(instance, browserLauncherProvider.get());
    injectSecureScopeManager(instance, secureScopeManagerProvider.get());
    injectInvoiceShareUrlLauncher(instance, invoiceShareUrlLauncherProvider.get());
    injectUsbDiscoverer(instance, usbDiscovererProvider.get());
    injectUserInteraction(instance, userInteractionProvider.get());
    // Runs last, so the delegate set is present only after every other field has been assigned.
    injectAdditionalActivityDelegates(instance, additionalActivityDelegatesProvider.get());
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.cameraHelper")
  public static void injectCameraHelper(MainActivity instance, CameraHelper cameraHelper) {
    // There is no null check here, so a null argument is stored as is.
    instance.cameraHelper = cameraHelper;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.locationPresenter")
  public static void injectLocationPresenter(MainActivity instance,
      LocationPresenter locationPresenter) {
    // Like every setter here, this writes one field and returns, with no side effect on other
    // fields.
    instance.locationPresenter = locationPresenter;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.pauseNarcPresenter")
  public static void injectPauseNarcPresenter(MainActivity instance,
      PauseAndResumePresenter pauseNarcPresenter) {
    // The field keeps the odd pauseNarcPresenter name, and the annotation string must match it
    // exactly.
    instance.pauseNarcPresenter = pauseNarcPresenter;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.activityVisibilityPresenter")
  public static void injectActivityVisibilityPresenter(MainActivity instance,
      ActivityVisibilityPresenter activityVisibilityPresenter) {
    instance.activityVisibilityPresenter = activityVisibilityPresenter;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.offlineModeMonitor")
  public static void injectOfflineModeMonitor(MainActivity instance,
      OfflineModeMonitor offlineModeMonitor) {
    instance.offlineModeMonitor = offlineModeMonitor;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.permissionsPresenter")
  public static void injectPermissionsPresenter(MainActivity instance,
      SystemPermissionsPresenter permissionsPresenter) {
    instance.permissionsPresenter = permissionsPresenter;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.posContainer")
  public static void injectPosContainer(MainActivity instance, PosContainer posContainer) {
    // Overwrites any PosContainer already in the field. Nothing here guards against a second
    // assignment.
    instance.posContainer = posContainer;
  }

  /**
   * Shares its name with SquareActivity_MembersInjector.injectFeatures but writes
   * MainActivity.features. Callers must qualify the class to reach the right one.
   */
  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.features")
  public static void injectFeatures(MainActivity instance, Features features) {
    instance.features = features;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.statusBarHelper")
  public static void injectStatusBarHelper(MainActivity instance,
      StatusBarHelper statusBarHelper) {
    instance.statusBarHelper = statusBarHelper;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.toastFactory")
  public static void injectToastFactory(MainActivity instance, ToastFactory toastFactory) {
    instance.toastFactory = toastFactory;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.apiRequestController")
  public static void injectApiRequestController(MainActivity instance,
      ApiRequestController apiRequestController) {
    instance.apiRequestController = apiRequestController;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.deepLinkHelper")
  public static void injectDeepLinkHelper(MainActivity instance, DeepLinkHelper deepLinkHelper) {
    // Sets MainActivity.deepLinkHelper, the field the DeepLinkHelper from deepLinkHelperProvider
    // ends up in.
    instance.deepLinkHelper = deepLinkHelper;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.nfcState")
  public static void injectNfcState(MainActivity instance, AndroidNfcState nfcState) {
    instance.nfcState = nfcState;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.browserLauncher")
  public static void injectBrowserLauncher(MainActivity instance,
      BrowserLauncher browserLauncher) {
    // Direct assignment, like the setters above it. Whether the value is shared with other
    // activities depends on the binding, not on this method.
    instance.browserLauncher = browserLauncher;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.secureScopeManager")
  public static void injectSecureScopeManager(MainActivity instance,
      SecureScopeManager secureScopeManager) {
    instance.secureScopeManager = secureScopeManager;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.invoiceShareUrlLauncher")
  public static void injectInvoiceShareUrlLauncher(MainActivity instance,
      InvoiceShareUrlLauncher invoiceShareUrlLauncher) {
    instance.invoiceShareUrlLauncher = invoiceShareUrlLauncher;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.usbDiscoverer")
  public static void injectUsbDiscoverer(MainActivity instance, UsbDiscoverer usbDiscoverer) {
    instance.usbDiscoverer = usbDiscoverer;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.userInteraction")
  public static void injectUserInteraction(MainActivity instance,
      UserInteraction userInteraction) {
    instance.userInteraction = userInteraction;
  }

  @InjectedFieldSignature("com.squareup.ui.main.MainActivity.additionalActivityDelegates")
  @ForScope(ActivityScope.class)
  public static void injectAdditionalActivityDelegates(MainActivity instance,
      Set<ActivityDelegate> additionalActivityDelegates) {
    // The Set reference itself is stored, so the activity holds the same object the provider
    // returned.
    instance.additionalActivityDelegates = additionalActivityDelegates;
  }
}
