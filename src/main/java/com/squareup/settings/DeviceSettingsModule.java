/*
 * Dagger module that exposes single entries of the device-wide preferences store as typed
 * rx-preferences Preference objects, each bound by a qualifier annotation. Most providers take the
 * @DeviceSettings RxSharedPreferences and read one string key, with a default where one is given,
 * so every wrapper for a key shares the same stored value. A few values are built on top: the
 * device id provider, the device name read once, and Gson- and enum-set-backed preferences. Most
 * providers are unscoped static methods; the device id provider, requested permissions and ad id
 * cache are app-scoped.
 */
package com.squareup.settings;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.http.useragent.DeviceNamePII;
import com.squareup.protos.multipass.common.TrustedDeviceDetails;
import com.squareup.systempermissions.SystemPermission;
import com.squareup.util.DevHardwarePrintersDisconnected;
import com.squareup.util.DevUiTestPrinter;
import com.squareup.util.NfcReaderHasConnected;
import com.squareup.util.R12BlockingUpdateScreenDay;
import com.squareup.util.R12FirstTimeTutorialViewed;
import com.squareup.util.R12HasConnected;
import com.squareup.util.R6FirstTimeVideoViewed;
import com.squareup.util.R6HasConnected;
import com.squareup.util.SystemProperties;
import com.squareup.util.T2DeviceTourViewed;
import com.squareup.util.X2DeviceTourViewed;
import com.squareup.util.X2FeatureTourItemsSeen;

import dagger.Provides;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;
import shadow.com.google.gson.reflect.TypeToken;

@dagger.Module
public class DeviceSettingsModule {
  /** Preference key backing the device id. */
  private static final String DEVICE_ID = "device-id";

  private static final String DEVICE_NAME = "device-name";

  /**
   * App-scoped, so one RealDeviceIdProvider is shared; it receives the installation id as a
   * Provider, so that id is resolved only when the provider asks for it.
   */
  @Provides @SingleIn(AppScope.class) static DeviceIdProvider provideDeviceIdProvider(Application application,
      TelephonyManager telephonyManager, @InstallationId Provider<String> installationIdProvider,
      @DeviceSettings RxSharedPreferences rxDevicePreferences, SystemProperties systemProperties) {
    Preference<String> devicePreferences = rxDevicePreferences.getString(DEVICE_ID);
    return new RealDeviceIdProvider(application, telephonyManager, installationIdProvider,
        devicePreferences, systemProperties);
  }

  @Provides @DeviceNamePII static Preference<String> provideDeviceNameSetting(
      @DeviceSettings RxSharedPreferences prefs) {
    return prefs.getString(DEVICE_NAME);
  }

  /**
   * Reads the stored name once at injection time; later writes to the preference do not change a
   * string that has already been injected.
   */
  @Provides @DeviceNamePII static String provideDeviceName(
      @DeviceNamePII Preference<String> deviceNamePref) {
    return deviceNamePref.get();
  }

  /**
   * Instance method, unlike its neighbors, so Dagger needs a module instance; the map is stored as
   * JSON under saved-device-details and reads as an empty map when unset.
   */
  @Provides @AllTrustedDeviceDetails Preference<Map<String, TrustedDeviceDetails>> provideDeviceDetails(
      @DeviceSettings RxSharedPreferences preferences, Gson gson) {
    return Preferences.getGsonGeneric(preferences, "saved-device-details", gson,
        Collections.emptyMap(), new TypeToken<Map<String, TrustedDeviceDetails>>() {
        });
  }

  private static final String REQUESTED_PERMISSIONS = "requestedPermissions";

  /**
   * Stored under requestedPermissions through Preferences.getEnumSet with an empty set as default;
   * one shared wrapper per app scope.
   */
  @Provides @SingleIn(AppScope.class) static Preference<Set<SystemPermission>> provideRequestedPermissions(
      @DeviceSettings RxSharedPreferences preferences) {
    return Preferences.getEnumSet(preferences, REQUESTED_PERMISSIONS, Collections.emptySet(),
        SystemPermission.class);
  }

  private static final String DEVICE_SETTINGS_INITIALIZED = "device-settings-initialized";

  @Provides @DeviceSettingsInitialized static Preference<Boolean> provideDeviceInitialized(
      @DeviceSettings RxSharedPreferences preferences) {
    // False until something sets it, so an absent key reads as not initialized.
    return preferences.getBoolean(DEVICE_SETTINGS_INITIALIZED, false);
  }

  private static final String X2COMMS_USE_HEALTH_CHECKER = "x2comms-use-health-checker";

  @Provides @X2CommsUseHealthChecker static Preference<Boolean> provideX2CommsUseHealthCheckerId(
      @DeviceSettings RxSharedPreferences preferences) {
    // Defaults to true, unlike the other boolean flags here, so the health checker stays on unless
    // explicitly turned off.
    return preferences.getBoolean(X2COMMS_USE_HEALTH_CHECKER, true);
  }

  /** Key for the bus type that x2comms should be using. */
  private static final String X2COMMS_BUS_TYPE = "x2comms-bus-type";

  /**
   * Indicates which bus x2comms should be using, falling back to
   * {@link X2CommsBusType#defaultType()} when no value is stored.
   */
  @Provides static Preference<X2CommsBusType> provideX2CommsUseLocalBus(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getEnum(X2COMMS_BUS_TYPE, X2CommsBusType.defaultType(), X2CommsBusType.class);
  }

  private static final String X2COMMS_REMOTE_HOST = "x2comms-remote-host";
  private static final String LOCALHOST = "127.0.0.1";

  @Provides @X2CommsRemoteHost static Preference<String> provideX2CommsRemoteHostId(
      @DeviceSettings RxSharedPreferences preferences) {
    // With no stored host, the loopback address is returned.
    return preferences.getString(X2COMMS_REMOTE_HOST, LOCALHOST);
  }

  private static final String R6_HAS_CONNECTED = "r6-has-connected";

  /**
   * This and the following hardware and tutorial flags default to false, so an absent key reads as
   * never connected or never viewed.
   */
  @Provides @R6HasConnected static Preference<Boolean> provideHasConnectedToR6(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(R6_HAS_CONNECTED, false);
  }

  @Provides @R12HasConnected static Preference<Boolean> provideR12HasConnected(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("r12-has-connected", false);
  }

  @Provides @NfcReaderHasConnected static Preference<Boolean> provideNfcReaderHasConnected(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("nfc-reader-has-connected", false);
  }

  @Provides @X2DeviceTourViewed static Preference<Boolean> provideX2DeviceTourViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    // The X2 tour flag is stored under the unprefixed key education-tour-viewed, so renaming the
    // key would reset it for existing installs.
    return preferences.getBoolean("education-tour-viewed", false);
  }

  @Provides @X2FeatureTourItemsSeen static Preference<Set<String>> provideX2FeatureTourItemsSeen(
      @DeviceSettings RxSharedPreferences preferences) {
    // No default is passed here, so the library's own default for an absent string set applies.
    return preferences.getStringSet("x2-feature-tour-items-seen");
  }

  @Provides @T2DeviceTourViewed static Preference<Boolean> provideT2DeviceTourViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("t2-device-tour-viewed", false);
  }

  @Provides @R6FirstTimeVideoViewed static Preference<Boolean> provideR6FirstTimeVideoViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(
        "r6-ftu-video-viewed", false);
  }

  @Provides @R12FirstTimeTutorialViewed static Preference<Boolean> provideR12FirstTimeTutorialViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(
        "r12-ftu-tutorial-viewed", false);
  }

  @Provides @R12BlockingUpdateScreenDay static Preference<Long> provideDailyPreference(
      @DeviceSettings RxSharedPreferences preferences) {
    // Stored under r12-recent-blocking-update with no explicit default, so an absent key falls
    // back to the library's default long.
    return preferences.getLong("r12-recent-blocking-update");
  }

  @Provides @DevHardwarePrintersDisconnected static Preference<Boolean> provideDevPrinterState(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("dev-hardware-printers-state", false);
  }

  @Provides @DevUiTestPrinter static Preference<Boolean> provideUiPrinter(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean("dev-ui-printer-connected", false);
  }

  @Provides @SingleIn(AppScope.class) @AdId static Preference<String> provideAdIdCache(
      @DeviceSettings RxSharedPreferences preferences) {
    // App-scoped and without an explicit default, so one wrapper is shared and an absent key
    // yields the library's default string.
    return preferences.getString("adIdCache");
  }

  @Provides @LoyaltyEnrollTutorialViewed static Preference<Boolean> providesLoyaltyEnrollTutorialViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    // The three loyalty tutorial flags each use their own key and default to false, so each
    // tutorial is tracked separately.
    return preferences.getBoolean(
        "loyalty-enroll-tutorial-viewed", false);
  }

  @Provides @LoyaltyAdjustPointsTutorialViewed static Preference<Boolean> providesLoyaltyAdjustPointsTutorialViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(
        "loyalty-adjust-points-tutorial-viewed", false);
  }

  @Provides @LoyaltyRedeemRewardsTutorialViewed static Preference<Boolean> providesLoyaltyRedeemRewardsTutorialViewed(
      @DeviceSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(
        "loyalty-redeem-rewards-tutorial-viewed", false);
  }
}
