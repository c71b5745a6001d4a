/*
 * Turns in-app events into EventstreamV2Event protos, adding a shared snapshot of device, app, OS,
 * SIM, locale and location details as JSON. The static create() builds one AndroidEvent from
 * values that do not change while the process runs, then hands it to the constructor. Each call to
 * create(AppEvent, long) refreshes the screen, locale and location parts of that object from the
 * Display and the AppState, then serializes the event with it. The AppState returned by state() is
 * the same object those refreshes read, so client setters affect later events.
 */
package com.squareup.eventstream.v2;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.VisibleForTesting;

import com.squareup.eventstream.BaseEventstream;
import com.squareup.eventstream.EventFactory;
import com.squareup.eventstream.utils.Displays;
import com.squareup.eventstream.utils.MccMnc;
import com.squareup.eventstream.utils.TelephonyInfoProvider;
import com.squareup.eventstream.v2.EventstreamV2.AppState;
import com.squareup.protos.sawmill.EventstreamV2Event;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Creates {@link EventstreamV2Event}s from in-app events.
 */
class Es2EventFactory implements EventFactory<EventstreamV2Event, AppEvent, AppState> {
  /**
   * Queried again for every event, so screen size and orientation reflect the display at creation
   * time, not at factory construction.
   */
  private final Display display;
  private final AppState appState;
  private final String appName;
  private final Es2JsonSerializer jsonSerializer;
  /** We re-use and mutate this same object to make micro-optimization of fewer allocations. */
  private final DisplayMetrics displayMetrics;
  /**
   * Built once by the static create() and then mutated in place by updateBaseData before each
   * serialization; the same instance is passed to the serializer for every event.
   */
  private final AndroidEvent deviceState;


  Es2EventFactory(Display display, Es2JsonSerializer jsonSerializer, String appName,
      AndroidEvent deviceState) {
    this.displayMetrics = new DisplayMetrics();
    // Created here and never replaced, so state() always hands out the instance that
    // updateBaseData reads.
    this.appState = new AppState();
    this.display = display;
    this.jsonSerializer = jsonSerializer;
    this.appName = appName;
    this.deviceState = deviceState;
  }

  /**
   * Returns a new {@link EventstreamV2Event} from the given parameters.
   */
  @Override public EventstreamV2Event create(AppEvent event, long timeMillis) {
    // Long.MIN_VALUE marks an event with no recorded time, which then falls back to timeMillis;
    // for example, timeMillis 1500 gives 1,500,000 microseconds, while a recordedAt of 2 in
    // SECONDS gives 2,000,000.
    long recordedAt = (event.recordedAt != Long.MIN_VALUE) ?
        event.recordedAtTimeUnit.toMicros(event.recordedAt) :
        TimeUnit.MILLISECONDS.toMicros(timeMillis);

    return new EventstreamV2Event.Builder().app_name(appName)
        .catalog_name(event.catalogName)
        .json_data(serializeJsonData(event))
        .recorded_at_usec(recordedAt)
        .uuid(event.uuid.toString())
        .build();
  }

  private String serializeJsonData(AppEvent event) {
    // Must run first, because the serializer reads deviceState and its screen, locale and
    // coordinate values are only brought up to date here.
    updateBaseData();
    return jsonSerializer.serializeJsonData(event, appState.getCommonProperties(), deviceState);
  }

  private void updateBaseData() {
    Displays.getMetricsWithWorkaround(display, displayMetrics);
    // Lowercasing with Locale.US keeps the orientation string the same whatever the device's
    // default locale is.
    deviceState.deviceCatalog.setOrientation(Displays.getOrientation(displayMetrics).toString().toLowerCase(Locale.US))
        .setScreenWidth(displayMetrics.widthPixels)
        .setScreenHeight(displayMetrics.heightPixels)
        .setAdvertisingId(appState.advertisingId);

    Locale locale = appState.locale;
    // Language and country are only written when a locale is set; a null locale leaves the catalog
    // as it was.
    if (locale != null) {
      deviceState.localeCatalog.setLanguage(locale.getLanguage()).setCountryCode(locale.getCountry());
    }

    Location location = appState.location;
    // Coordinates are written only when a location has been set, so events before the first
    // setLocation call carry none.
    if (location != null) {
      deviceState.coordinateCatalog.setAltitude(location.getAltitude())
          .setGeographicAccuracy(location.getAccuracy())
          .setLatitude(location.getLatitude())
          .setLongitude(location.getLongitude())
          .setHeading(location.getBearing())
          .setSpeed(location.getSpeed());
    }
  }

  /** Returns the state to be modified by clients of the EventStream. */
  @Override public AppState state() {
    return appState;
  }

  static Es2EventFactory create(Context context, String appName, BaseEventstream.BuildType buildType,
      Es2JsonSerializer serializer, TelephonyInfoProvider telephonyInfo, String versionName,
      String versionCode, String buildSha, String installationId, String userAgent,
      String sessionToken) {
    AndroidEvent deviceState = new AndroidEvent();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    // The session start time is taken once, when the factory is built, and shared by every event
    // it creates.
    deviceState.sessionCatalog.setToken(sessionToken)
        .setStartTimeMillis(System.currentTimeMillis());

    deviceState.mobileAppCatalog.setVersionName(versionName)
        .setVersionCode(versionCode)
        .setBuildSha(buildSha)
        .setBuildType(buildType.value)
        .setInstallationID(installationId)
        .setPackageName(context.getPackageName());

    deviceState.osCatalog.setName("ANDROID").setVersion(Build.VERSION.RELEASE)
        .setBuildId(Build.ID);

    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    deviceState.androidDeviceCatalog.setId(deviceId).setVersionIncremental(
        Build.VERSION.INCREMENTAL);
    // Build.VERSION.SECURITY_PATCH only exists from API 23 onward, so older devices leave this
    // field unset.
    if (Build.VERSION.SDK_INT >= 23) {
      deviceState.androidDeviceCatalog.setSecurityPatch(Build.VERSION.SECURITY_PATCH);
    }

    // Uses a fresh DisplayMetrics rather than the instance field, because the constructor that
    // creates that field has not run yet.
    populateDevice(deviceState, display);

    deviceState.connectionCatalog.setNetworkOperator(telephonyInfo.getNonCDMANetworkOperator())
        .setUserAgent(userAgent);
    deviceState.uCatalog.setLibraryName("android/eventstream2").setLibraryVersion("5.2.6");

    // Reads the SIM fields once here; unlike the screen values, they are not refreshed per event.
    populateSim(deviceState, telephonyInfo);

    return new Es2EventFactory(display, serializer, appName, deviceState);
  }

  private static void populateDevice(AndroidEvent deviceState, Display display) {
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    deviceState.deviceCatalog.setBrand(Build.BRAND)
        .setManufacturer(Build.MANUFACTURER)
        .setModel(Build.MODEL)
        .setFormFactor(diagonalBucket(metrics) + " inches")
        .setDensityDpi(metrics.densityDpi)
        .setBuildDevice(Build.DEVICE)
        .setBuildProduct(Build.PRODUCT)
        .setCpuAbi(Build.CPU_ABI)
        .setCpuAbi2(Build.CPU_ABI2);
  }

  /**
   * These are not even remotely precise values. They approximate bucket-ish sizes.
   */
  private static int diagonalBucket(DisplayMetrics metrics) {
    // Example: 1080x1920 pixels at 480 dpi gives a diagonal of about 2202.9 pixels, which is 4.59
    // inches after dividing by 480 and rounds to 5, reported as "5 inches".
    double diagonalPixels = Math.sqrt(
        metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels);
    return (int) Math.round((diagonalPixels / metrics.densityDpi));
  }

  @VisibleForTesting static void populateSim(AndroidEvent deviceState,
      TelephonyInfoProvider telephonyInfo) {
    deviceState.simCatalog.setCountryIso(telephonyInfo.getSimCountryIso())
        .setOperatorName(telephonyInfo.getSimOperatorName());

    MccMnc mccMnc = telephonyInfo.getMccMnc();
    // MCC and MNC are set only when the provider returns a pair; otherwise the SIM catalog keeps
    // no value for them.
    if (mccMnc != null) {
      deviceState.simCatalog.setMcc(mccMnc.mcc)
          .setMnc(mccMnc.mnc);
    }

    String serial = telephonyInfo.getSimSerialNumber();
    // A null serial leaves the serial number unset instead of writing null.
    if (serial != null) {
      deviceState.simCatalog.setSerialNumber(serial);
    }
  }
}
