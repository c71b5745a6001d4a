/*
 * Fills the injectable fields of a RegisterAppDelegate from eighteen Providers passed in at
 * construction. injectMembers calls get() on each provider in a fixed order and hands the value to
 * a matching static setter, which writes it directly to the delegate's field. The setters can also
 * be called on their own to set a single field. Every injectMembers call draws new values from the
 * providers, so whether the delegate receives shared or fresh objects depends on how each binding
 * is scoped.
 */
package com.squareup;

import com.squareup.account.LegacyAuthenticator;
import com.squareup.accountstatus.PersistentAccountStatusService;
import com.squareup.analytics.Analytics;
import com.squareup.analytics.DeepLinkHelper;
import com.squareup.badbus.BadBus;
import com.squareup.cardreader.CardReaderHub;
import com.squareup.cardreader.CardReaderListeners;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.ForScope;
import com.squareup.eventstream.v2.EventstreamV2;
import com.squareup.foregroundservice.ForegroundServiceStarter;
import com.squareup.log.ReaderSessionIds;
import com.squareup.logging.RemoteLogger;
import com.squareup.notification.NotificationWrapper;
import com.squareup.queue.QueueServiceStarter;
import com.squareup.settings.DeviceSettingsSettingsInitializer;
import com.squareup.swipe.RecorderErrorReporterListener;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import java.util.Set;

import javax.inject.Provider;

import shadow.com.squareup.mortar.LoggedInMortarContext;
import shadow.mortar.Scoped;

/**
 * Instances hold only providers and cache no injected values between calls, so one injector can be
 * reused for several delegates.
 */
public final class RegisterAppDelegate_MembersInjector implements MembersInjector<RegisterAppDelegate> {
  /**
   * Providers are stored without being opened, and get() is first called inside injectMembers, so
   * constructing this injector creates none of the dependencies.
   */
  private final Provider<Analytics> analyticsProvider;

  private final Provider<LegacyAuthenticator> authenticatorProvider;

  private final Provider<BadBus> busProvider;

  private final Provider<CardReaderHub> cardReaderHubProvider;

  private final Provider<DeviceSettingsSettingsInitializer> deviceSettingsSettingsInitializerProvider;

  private final Provider<EventstreamV2> eventStreamV2Provider;

  private final Provider<RecorderErrorReporterListener> recorderErrorReporterListenerProvider;

  private final Provider<ForegroundServiceStarter> foregroundServiceStarterProvider;

  private final Provider<QueueServiceStarter> queueServiceStarterProvider;

  private final Provider<ReaderSessionIds> readerSessionIdsProvider;

  private final Provider<RemoteLogger> remoteLoggerProvider;

  private final Provider<DeepLinkHelper> deepLinkHelperProvider;

  private final Provider<CardReaderListeners> cardReaderListenersProvider;

  private final Provider<NotificationWrapper> notificationWrapperProvider;

  private final Provider<Set<Scoped>> appScopedItemsProvider;

  /**
   * Holds a boxed Boolean, while the field it feeds takes a primitive boolean.
   */
  private final Provider<Boolean> isReaderSdkProvider;

  private final Provider<PersistentAccountStatusService> persistentAccountStatusServiceProvider;

  private final Provider<LoggedInMortarContext> loggedInMortarContextProvider;

  /**
   * No provider is checked for null here; a null provider fails only when injectMembers calls
   * get() on it.
   */
  public RegisterAppDelegate_MembersInjector(Provider<Analytics> analyticsProvider,
      Provider<LegacyAuthenticator> authenticatorProvider, Provider<BadBus> busProvider,
      Provider<CardReaderHub> cardReaderHubProvider,
      Provider<DeviceSettingsSettingsInitializer> deviceSettingsSettingsInitializerProvider,
      Provider<EventstreamV2> eventStreamV2Provider,
      Provider<RecorderErrorReporterListener> recorderErrorReporterListenerProvider,
      Provider<ForegroundServiceStarter> foregroundServiceStarterProvider,
      Provider<QueueServiceStarter> queueServiceStarterProvider,
      Provider<ReaderSessionIds> readerSessionIdsProvider,
      Provider<RemoteLogger> remoteLoggerProvider,
      Provider<DeepLinkHelper> deepLinkHelperProvider,
      Provider<CardReaderListeners> cardReaderListenersProvider,
      Provider<NotificationWrapper> notificationWrapperProvider,
      Provider<Set<Scoped>> appScopedItemsProvider, Provider<Boolean> isReaderSdkProvider,
      Provider<PersistentAccountStatusService> persistentAccountStatusServiceProvider,
      Provider<LoggedInMortarContext> loggedInMortarContextProvider) {
    this.analyticsProvider = analyticsProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.busProvider = busProvider;
    this.cardReaderHubProvider = cardReaderHubProvider;
    this.deviceSettingsSettingsInitializerProvider = deviceSettingsSettingsInitializerProvider;
    this.eventStreamV2Provider = eventStreamV2Provider;
    this.recorderErrorReporterListenerProvider = recorderErrorReporterListenerProvider;
    this.foregroundServiceStarterProvider = foregroundServiceStarterProvider;
    this.queueServiceStarterProvider = queueServiceStarterProvider;
    this.readerSessionIdsProvider = readerSessionIdsProvider;
    this.remoteLoggerProvider = remoteLoggerProvider;
    this.deepLinkHelperProvider = deepLinkHelperProvider;
    this.cardReaderListenersProvider = cardReaderListenersProvider;
    this.notificationWrapperProvider = notificationWrapperProvider;
    this.appScopedItemsProvider = appScopedItemsProvider;
    this.isReaderSdkProvider = isReaderSdkProvider;
    this.persistentAccountStatusServiceProvider = persistentAccountStatusServiceProvider;
    this.loggedInMortarContextProvider = loggedInMortarContextProvider;
  }

  /**
   * Static factory that forwards all eighteen providers to the constructor in the same order and
   * returns the result as a MembersInjector<RegisterAppDelegate>.
   */
  public static MembersInjector<RegisterAppDelegate> create(Provider<Analytics> analyticsProvider,
      Provider<LegacyAuthenticator> authenticatorProvider, Provider<BadBus> busProvider,
      Provider<CardReaderHub> cardReaderHubProvider,
      Provider<DeviceSettingsSettingsInitializer> deviceSettingsSettingsInitializerProvider,
      Provider<EventstreamV2> eventStreamV2Provider,
      Provider<RecorderErrorReporterListener> recorderErrorReporterListenerProvider,
      Provider<ForegroundServiceStarter> foregroundServiceStarterProvider,
      Provider<QueueServiceStarter> queueServiceStarterProvider,
      Provider<ReaderSessionIds> readerSessionIdsProvider,
      Provider<RemoteLogger> remoteLoggerProvider, Provider<DeepLinkHelper> deepLinkHelperProvider,
      Provider<CardReaderListeners> cardReaderListenersProvider,
      Provider<NotificationWrapper> notificationWrapperProvider,
      Provider<Set<Scoped>> appScopedItemsProvider, Provider<Boolean> isReaderSdkProvider,
      Provider<PersistentAccountStatusService> persistentAccountStatusServiceProvider,
      Provider<LoggedInMortarContext> loggedInMortarContextProvider) {
    return new RegisterAppDelegate_MembersInjector(analyticsProvider, authenticatorProvider, busProvider, cardReaderHubProvider, deviceSettingsSettingsInitializerProvider, eventStreamV2Provider, recorderErrorReporterListenerProvider, foregroundServiceStarterProvider, queueServiceStarterProvider, readerSessionIdsProvider, remoteLoggerProvider, deepLinkHelperProvider, cardReaderListenersProvider, notificationWrapperProvider, appScopedItemsProvider, isReaderSdkProvider, persistentAccountStatusServiceProvider, loggedInMortarContextProvider);
  }

  @Override
  public void injectMembers(RegisterAppDelegate instance) {
    // Fields are assigned one after another in this order. If a get() throws, the fields before it
    // are already written and the later ones keep their previous values.
    injectAnalytics(instance, analyticsProvider.get());
    injectAuthenticator(instance, authenticatorProvider.get());
    injectBus(instance, busProvider.get());
    injectCardReaderHub(instance, cardReaderHubProvider.get());
    // The initializer is only stored here; nothing in this class calls it.
    injectDeviceSettingsSettingsInitializer(instance, deviceSettingsSettingsInitializerProvider.get());
    injectEventStreamV2(instance, eventStreamV2Provider.get());
    injectRecorderErrorReporterListener(instance, recorderErrorReporterListenerProvider.get());
    injectForegroundServiceStarter(instance, foregroundServiceStarterProvider.get());
    injectQueueServiceStarter(instance, queueServiceStarterProvider.get());
    injectReaderSessionIds(instance, readerSessionIdsProvider.get());
    injectRemoteLogger(instance, remoteLoggerProvider.get());
    injectDeepLinkHelper(instance, deepLinkHelperProvider.get());
    injectCardReaderListeners(instance, cardReaderListenersProvider.get());
    injectNotificationWrapper(instance, notificationWrapperProvider.get());
    // The whole set is fetched once per injection, and the delegate keeps whatever the set holds
    // at that moment.
    injectAppScopedItems(instance, appScopedItemsProvider.get());
    // The Boolean from get() is auto-unboxed to call injectIsReaderSdk(boolean), so a null value
    // throws NullPointerException at this step.
    injectIsReaderSdk(instance, isReaderSdkProvider.get());
    injectPersistentAccountStatusService(instance, persistentAccountStatusServiceProvider.get());
    // This is the last assignment, so once it returns all eighteen fields have been written.
    injectLoggedInMortarContext(instance, loggedInMortarContextProvider.get());
  }

  /**
   * The annotation names, as text, the target field that this setter writes.
   */
  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.analytics")
  public static void injectAnalytics(RegisterAppDelegate instance, Analytics analytics) {
    // A direct field write means the field must be visible from this class in com.squareup and
    // cannot be final.
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.authenticator")
  public static void injectAuthenticator(RegisterAppDelegate instance,
      LegacyAuthenticator authenticator) {
    // Any earlier value is overwritten, so calling this again replaces the authenticator the
    // delegate holds.
    instance.authenticator = authenticator;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.bus")
  public static void injectBus(RegisterAppDelegate instance, BadBus bus) {
    // Stores the bus exactly as given, with no null check.
    instance.bus = bus;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.cardReaderHub")
  public static void injectCardReaderHub(RegisterAppDelegate instance,
      CardReaderHub cardReaderHub) {
    // Like every setter here, this returns nothing and leaves the other fields unchanged.
    instance.cardReaderHub = cardReaderHub;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.deviceSettingsSettingsInitializer")
  public static void injectDeviceSettingsSettingsInitializer(RegisterAppDelegate instance,
      DeviceSettingsSettingsInitializer deviceSettingsSettingsInitializer) {
    instance.deviceSettingsSettingsInitializer = deviceSettingsSettingsInitializer;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.eventStreamV2")
  public static void injectEventStreamV2(RegisterAppDelegate instance,
      EventstreamV2 eventStreamV2) {
    // Assigns the event stream reference; the delegate receives this same instance and no copy is
    // made.
    instance.eventStreamV2 = eventStreamV2;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.recorderErrorReporterListener")
  public static void injectRecorderErrorReporterListener(RegisterAppDelegate instance,
      RecorderErrorReporterListener recorderErrorReporterListener) {
    instance.recorderErrorReporterListener = recorderErrorReporterListener;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.foregroundServiceStarter")
  public static void injectForegroundServiceStarter(RegisterAppDelegate instance,
      ForegroundServiceStarter foregroundServiceStarter) {
    // Setting the starter does not start anything; the assignment is the whole effect.
    instance.foregroundServiceStarter = foregroundServiceStarter;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.queueServiceStarter")
  public static void injectQueueServiceStarter(RegisterAppDelegate instance,
      QueueServiceStarter queueServiceStarter) {
    // Setting the queue starter is a plain field write with no other effect.
    instance.queueServiceStarter = queueServiceStarter;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.readerSessionIds")
  public static void injectReaderSessionIds(RegisterAppDelegate instance,
      ReaderSessionIds readerSessionIds) {
    // Stores the session id holder; whether delegates share it depends on how its binding is
    // scoped.
    instance.readerSessionIds = readerSessionIds;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.remoteLogger")
  public static void injectRemoteLogger(RegisterAppDelegate instance, RemoteLogger remoteLogger) {
    // Writes the remote logger field and does nothing else.
    instance.remoteLogger = remoteLogger;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.deepLinkHelper")
  public static void injectDeepLinkHelper(RegisterAppDelegate instance,
      DeepLinkHelper deepLinkHelper) {
    // Writes the deep link helper field and performs no validation.
    instance.deepLinkHelper = deepLinkHelper;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.cardReaderListeners")
  public static void injectCardReaderListeners(RegisterAppDelegate instance,
      CardReaderListeners cardReaderListeners) {
    // Stores the listeners object that was passed in; nothing is registered by this call.
    instance.cardReaderListeners = cardReaderListeners;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.notificationWrapper")
  public static void injectNotificationWrapper(RegisterAppDelegate instance,
      NotificationWrapper notificationWrapper) {
    // Writes the notification wrapper field and does nothing else.
    instance.notificationWrapper = notificationWrapper;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.appScopedItems")
  @ForScope(AppScope.class)
  public static void injectAppScopedItems(RegisterAppDelegate instance,
      Set<Scoped> appScopedItems) {
    // @ForScope(AppScope.class) on this setter names the qualifier of the set it expects. Passing
    // a set from a different scope would compile, but it would not be the binding Dagger uses.
    instance.appScopedItems = appScopedItems;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.isReaderSdk")
  @IsReaderSdkApp
  public static void injectIsReaderSdk(RegisterAppDelegate instance, boolean isReaderSdk) {
    instance.isReaderSdk = isReaderSdk;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.persistentAccountStatusService")
  public static void injectPersistentAccountStatusService(RegisterAppDelegate instance,
      PersistentAccountStatusService persistentAccountStatusService) {
    // Writes the account status service field; the value is used as given with no check.
    instance.persistentAccountStatusService = persistentAccountStatusService;
  }

  @InjectedFieldSignature("com.squareup.RegisterAppDelegate.loggedInMortarContext")
  public static void injectLoggedInMortarContext(RegisterAppDelegate instance,
      LoggedInMortarContext loggedInMortarContext) {
    // Writes the logged-in mortar context. The value is supplied by a provider and is not checked,
    // so a null from the provider reaches the field unchanged.
    instance.loggedInMortarContext = loggedInMortarContext;
  }
}
