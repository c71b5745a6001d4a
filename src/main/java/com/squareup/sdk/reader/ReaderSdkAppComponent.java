/*
 * Declares the Reader SDK's application-level dependency graph. The component interface combines
 * SdkFactory, CommonAppComponent and ReaderSdk1AnvilAppComponent, and adds injection into
 * ResultFragment. The nested Module supplies the bindings: it pulls in a list of other modules,
 * many of them No* variants that switch off features such as notifications, single sign-on and the
 * status bar. It then adds SDK-specific choices: fixed identifier and version values,
 * not-supported flows for rewards and gift card activation, and interface-to-implementation
 * bindings for the SDK managers. Within this module, only the login response cache provider
 * carries an app scope annotation.
 */
package com.squareup.sdk.reader;

import android.app.Application;
import android.content.SharedPreferences;

import com.squareup.ActivityComponentModule;
import com.squareup.CommonAppComponent;
import com.squareup.IsReaderSdkApp;
import com.squareup.ReaderSdkApplicationId;
import com.squareup.account.DefaultLogInResponseCache;
import com.squareup.account.LogInResponseCache;
import com.squareup.adanalytics.NoAdAnalyticsModule;
import com.squareup.analytics.Analytics;
import com.squareup.analytics.AnalyticsModule;
import com.squareup.analytics.NoDeepLinkHelperModule;
import com.squareup.cardreader.dipper.FirmwareUpdateNotificationServiceStarter;
import com.squareup.cardreader.ui.api.DipperUiErrorDisplayTypeSelector;
import com.squareup.catalogapi.UseFeatureFlagCatalogIntegrationControllerModule;
import com.squareup.cdphelper.CdpHelperModule;
import com.squareup.checkoutflow.emoney.EmoneyPaymentProcessingScreenModule;
import com.squareup.country.DefaultSupportedCountriesModule;
import com.squareup.crash.CrashAdditionalLogger;
import com.squareup.crash.CrashMetadata;
import com.squareup.crm.viewcustomerconfiguration.api.DefaultViewCustomerConfiguration;
import com.squareup.crm.viewcustomerconfiguration.api.ViewCustomerConfiguration;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.ForScope;
import com.squareup.dagger.SingleIn;
import com.squareup.encryption.AesGcmKeyStoreEncryptorModule;
import com.squareup.encryption.KeystoreEncryptor;
import com.squareup.giftcardactivation.GiftCardActivationFlow;
import com.squareup.location.analytics.LocationAnalyticsModule;
import com.squareup.log.CrashNotificationDisplay;
import com.squareup.log.MaybeAccountFeatureFlagsForLogsModule;
import com.squareup.log.RemoteLoggerModule;
import com.squareup.loggedout.NoLoggedOutStarter;
import com.squareup.noho.NightModeManager;
import com.squareup.notifications.NoNotificationsModule;
import com.squareup.payment.StoreAndForwardDisabledModule;
import com.squareup.persistent.PersistentFactory;
import com.squareup.print.PrinterScoutsProvider;
import com.squareup.redeemrewardsapi.RedeemRewardsFlow;
import com.squareup.register.widgets.card.AndroidThirdPartyGiftCardPanValidationModule;
import com.squareup.sdk.reader.anvil.ReaderSdk1AnvilAppComponent;
import com.squareup.sdk.reader.anvil.ReaderSdk1AnvilAppModule;
import com.squareup.sdk.reader.authorization.AuthorizationManager;
import com.squareup.sdk.reader.authorization.RealAuthorizationManager;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.checkout.IntentCheckoutManager;
import com.squareup.sdk.reader.core.ResultFragment;
import com.squareup.sdk.reader.crm.CustomerCardManager;
import com.squareup.sdk.reader.crm.IntentCustomerCardManager;
import com.squareup.sdk.reader.hardware.IntentReaderManager;
import com.squareup.sdk.reader.hardware.ReaderManager;
import com.squareup.sdk.reader.http.ReaderSdkUserAgentModule;
import com.squareup.sdk.reader.internal.CurrencyCodeMemoryCache;
import com.squareup.sdk.reader.internal.MoneyFormatHelper;
import com.squareup.sdk.reader.internal.MoneyLocaleFormatterDelegate;
import com.squareup.sdk.reader.internal.SdkFactory;
import com.squareup.sdk.reader.log.ReaderSdkAdditionalCrashLogger;
import com.squareup.securetouch.NoSecureTouchFeatureModule;
import com.squareup.securetouch.NoTouchReportingModule;
import com.squareup.settings.DeviceSettings;
import com.squareup.settings.DeviceSharedPreferencesModule;
import com.squareup.settings.server.FeatureServiceVertical;
import com.squareup.singlesignon.NoSingleSignOnModule;
import com.squareup.statusbar.event.NoStatusBarAppModule;
import com.squareup.statusbar.workers.NoStatusBarWorkerModule;
import com.squareup.tickets.OpenTicketsAsSavedCarts;
import com.squareup.ui.LocationActivityBackHandler;
import com.squareup.ui.MainActivityBackHandler;
import com.squareup.ui.main.ApiMainActivity;
import com.squareup.ui.main.MainActivity;
import com.squareup.ui.main.ReaderSdkMainActivityComponent;
import com.squareup.util.AppNameFormatter;
import com.squareup.util.Data;
import com.squareup.util.NoAppNameFormatter;
import com.squareup.util.PosBuild;
import com.squareup.util.ProductVersionCode;
import com.squareup.util.ProductVersionName;
import com.squareup.x2.NonSquareDeviceRootModule;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;

import java.io.File;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;
import shadow.mortar.Scoped;

/** App Component for the Reader SDK. */
public interface ReaderSdkAppComponent extends SdkFactory, CommonAppComponent, ReaderSdk1AnvilAppComponent {

  /**
   * ResultFragment's injected members are populated only when this is called with the fragment
   * instance.
   */
  void inject(ResultFragment resultFragment);

  /**
   * Included modules are merged into one graph, so a type bound by one of them must not also be
   * bound here, or Dagger reports a duplicate binding. The No* modules supply disabled versions of
   * features the SDK leaves out.
   */
  @dagger.Module(includes = {
      AesGcmKeyStoreEncryptorModule.class, //
      AnalyticsModule.class, //
      AndroidThirdPartyGiftCardPanValidationModule.class, //
      CdpHelperModule.class, //
      EmoneyPaymentProcessingScreenModule.class, //
      CrashNotificationDisplay.NoOpModule.class, //
      DefaultSupportedCountriesModule.class, //
      DeviceSharedPreferencesModule.class, //
      LocationAnalyticsModule.class, //
      MaybeAccountFeatureFlagsForLogsModule.class, //
      NoAdAnalyticsModule.class, //
      NoDeepLinkHelperModule.class, //
      NoLoggedOutStarter.Module.class, //
      NoNotificationsModule.class, //
      NoSecureTouchFeatureModule.class, //
      NoSingleSignOnModule.class, //
      NonSquareDeviceRootModule.class, //
      NoStatusBarAppModule.class, //
      NoStatusBarWorkerModule.class, //
      NoTouchReportingModule.class, //
      ReaderSdk1AnvilAppModule.class, //
      ReaderSdkUserAgentModule.class, //
      RemoteLoggerModule.class, //
      StoreAndForwardDisabledModule.class, //
      UseFeatureFlagCatalogIntegrationControllerModule.class //
  })
  abstract class Module {

    /**
     * The Reader SDK client id.
     */
    @Provides @ReaderSdkApplicationId
    static String applicationId() {
      // Every request for a String qualified with ReaderSdkApplicationId receives
      // Client.CLIENT_ID; unqualified String requests are not served by this method.
      return Client.CLIENT_ID;
    }

    /**
     * Application scoped instance of the {@link LogInResponseCache}.
     */
    @SingleIn(AppScope.class) @Provides
    static LogInResponseCache provideLogInResponseCache(@Data File dataDirectory,
        PersistentFactory fileFactory,
        @DeviceSettings SharedPreferences deviceSharedPreferences,
        KeystoreEncryptor keystoreEncryptor,
        Provider<Analytics> analytics,
        Application application,
        PosBuild posBuild,
        Gson gson) {
      // SingleIn(AppScope) gives one cache per app component. Analytics arrives as a Provider, so
      // the cache can look it up later instead of forcing Analytics to be built together with the
      // cache. The constructor takes application before analytics, the reverse of this method's
      // parameter order.
      return new DefaultLogInResponseCache(dataDirectory, fileFactory, deviceSharedPreferences,
          keystoreEncryptor, application, analytics, posBuild, gson);
    }

    // Maps MainActivity to ReaderSdkMainActivityComponent in the activity-component map. The key
    // annotation picks the map entry, so a second entry with the same key would be a duplicate-key
    // error.
    @Provides @IntoMap @ActivityComponentModule.Key(MainActivity.class)
    static Class<?> provideMainActivityComponent() {
      return ReaderSdkMainActivityComponent.class;
    }

    @Provides @IntoMap @ActivityComponentModule.Key(ApiMainActivity.class)
    static Class<?> provideApiMainActivityComponent() {
      // Delegates to the method above, so ApiMainActivity and MainActivity map to the same
      // component class; changing that method changes both entries.
      return provideMainActivityComponent();
    }

    // CurrencyCodeMemoryCache requests are served by RealAuthorizationManager, the same class
    // bound to AuthorizationManager below. Whether both receive one instance depends on that
    // class's own scope.
    @Binds abstract CurrencyCodeMemoryCache bindCurrencyCodeMemoryCache(
        RealAuthorizationManager realAuthorizationManager);

    /**
     * Unsupported in the SDK.
     */
    @Provides static RedeemRewardsFlow provideRedeemRewardsFlow() {
      return RedeemRewardsFlow.NotSupported.INSTANCE;
    }

    /**
     * Unsupported in the SDK.
     */
    @Provides static GiftCardActivationFlow provideGiftCadActivationFlow() {
      return GiftCardActivationFlow.NOT_SUPPORTED_2;
    }

    /**
     * Reports the Reader SDK vertical to the feature service.
     */
    @Provides static FeatureServiceVertical provideFeatureServiceVertical() {
      return FeatureServiceVertical.ReaderSdk.INSTANCE;
    }

    /**
     * The Reader SDK uses no printer scouts.
     */
    @Provides static PrinterScoutsProvider noPrinterScouts() {
      return PrinterScoutsProvider.NoPrinterScouts.INSTANCE;
    }

    @Provides static DipperUiErrorDisplayTypeSelector provideDipperUiErrorTypeSelector() {
      // Dipper UI errors use the default display type.
      return DipperUiErrorDisplayTypeSelector.UseDefaultDisplayType.INSTANCE;
    }

    /**
     * Open tickets are not shown as saved carts.
     */
    @Provides @OpenTicketsAsSavedCarts
    static Boolean provideOpenTicketsAsSavedCarts() {
      return false;
    }

    // Customer card operations resolve to IntentCustomerCardManager.
    @Binds abstract CustomerCardManager bindCustomerCardManager(
        IntentCustomerCardManager intentCustomerCardManager);

    // Customer view settings come from DefaultViewCustomerConfiguration.
    @Binds
    abstract ViewCustomerConfiguration bindViewCustomerConfiguration(
        DefaultViewCustomerConfiguration defaultViewCustomerConfiguration);

    /** The SDK doesn't show firmware update notifications **/
    @Binds abstract FirmwareUpdateNotificationServiceStarter provideFirmwareNotifications(
        FirmwareUpdateNotificationServiceStarter.NoServiceStarter firmwareNotifications);

    // App name formatting resolves to NoAppNameFormatter.
    @Binds abstract AppNameFormatter bindAppNameFormatter(NoAppNameFormatter realFormatter);

    @Provides @ProductVersionCode
    static int provideProductVersionCode() {
      // Literal constant read by every consumer of ProductVersionCode. Nothing here ties it to the
      // ProductVersionName value below, so the two change independently.
      return 10420000;
    }

    @Provides @ProductVersionName
    static String provideProductVersionName() {
      // Literal version name served for ProductVersionName.
      return "1.4.2";
    }

    @Provides @IsReaderSdkApp
    static boolean provideisReaderSdk() {
      // Anything injecting IsReaderSdkApp sees true in this graph.
      return true;
    }

    // Adds NightModeManager to the set of Scoped objects qualified with ForScope(AppScope),
    // alongside any other contributions to that set.
    @ForScope(AppScope.class)
    @Binds @IntoSet abstract Scoped provideNightModeManager(NightModeManager nightModeManager);

    // Hardware reader requests resolve to IntentReaderManager.
    @Binds
    abstract ReaderManager bindReaderManagement(IntentReaderManager intentReaderManager);

    // AuthorizationManager resolves to RealAuthorizationManager, the same class that backs
    // CurrencyCodeMemoryCache above.
    @Binds abstract AuthorizationManager bindAuthenticationClient(
        RealAuthorizationManager authenticationClient);

    // Checkout requests resolve to IntentCheckoutManager.
    @Binds abstract CheckoutManager bindCheckoutManager(IntentCheckoutManager checkoutManager);

    // ReaderSdkAdditionalCrashLogger is contributed to two sets: here to the CrashMetadata.Client
    // set, and next to the CrashAdditionalLogger set.
    @Binds @IntoSet abstract CrashMetadata.Client bindCrashMetadataClient(
        ReaderSdkAdditionalCrashLogger observer);

    // This is the second set contribution of the same class; removing either binding drops it from
    // only that one set.
    @Binds @IntoSet abstract CrashAdditionalLogger bindReaderSdkAdditionalCrashLogger(
        ReaderSdkAdditionalCrashLogger observer);

    // MainActivityBackHandler resolves to MainActivityBackHandler.ThrowOnBack.
    @Binds abstract MainActivityBackHandler bindLocationActivityBackHandler(
        MainActivityBackHandler.ThrowOnBack throwOnBack);

    // Back presses handled through LocationActivityBackHandler use CancelActivityOnBackPressed.
    @Binds
    abstract LocationActivityBackHandler bindLocationCanceledHandler(
        LocationActivityBackHandler.CancelActivityOnBackPressed cancelActivityOnBackPressed);

    // Money formatting requests resolve to MoneyLocaleFormatterDelegate.
    @Binds
    abstract MoneyFormatHelper bindMoneyFormatHelper(MoneyLocaleFormatterDelegate moneyFormatter);

  }
}
