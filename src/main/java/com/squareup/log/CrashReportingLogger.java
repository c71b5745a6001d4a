/*
 * Fills a crash report's metadata with device, process, user and feature-flag details when a crash
 * is logged. logCrashMetadata writes values into CrashMetadata tabs. Values readable from any
 * thread are written first; configuration, settings, display and provider-backed values are read
 * only on the main thread, and a placeholder string is written for them otherwise. Helper methods
 * format the process uptime, hard keyboard state, screen diagonal and input method name. The list
 * of feature flags to report is built once when the class loads, capped at 100 entries and sorted.
 */
package com.squareup.log;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.CountryCode;
import com.squareup.analytics.common.ProcessUniqueId;
import com.squareup.crash.CrashMetadata;
import com.squareup.crash.MortarScopeHierarchy;
import com.squareup.crash.StartUptime;
import com.squareup.crash.ViewHierarchy;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.firebase.versions.PlayServicesVersions;
import com.squareup.http.useragent.UserAgent;
import com.squareup.log.touch.ActivityTouchEventsInterceptor;
import com.squareup.settings.InstallationId;
import com.squareup.settings.server.Features.Feature;
import com.squareup.util.AndroidSerial;
import com.squareup.util.Device;
import com.squareup.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import static com.squareup.crash.CrashMetadata.Tab.DEVICE;
import static com.squareup.crash.CrashMetadata.Tab.FEATURES;
import static com.squareup.crash.CrashMetadata.Tab.MISC;
import static com.squareup.crash.CrashMetadata.Tab.MORTAR_SCOPES;
import static com.squareup.crash.CrashMetadata.Tab.TOUCH_EVENTS;
import static com.squareup.crash.CrashMetadata.Tab.USER;
import static com.squareup.crash.CrashMetadata.Tab.VIEW_HIERARCHY;
import static com.squareup.settings.server.Features.Feature.*;
import static com.squareup.thread.enforcer.AndroidMainThreadEnforcer.isMainThread;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

/**
 * Adds device, process and feature flag information to every crash report.
 */
@SingleIn(AppScope.class)
public final class CrashReportingLogger implements CrashMetadata.Client {
  /**
   * Metadata keys; logCrashMetadata pairs each key with a tab.
   */
  private static final String IS_TABLET = "isTablet";
  private static final String PROCESS_UPTIME = "processUptime";
  private static final String PROCESS_UPTIME_MS = "processUptimeMs";
  private static final String HARD_KEYBOARD_HIDDEN = "configurationHardKeyboardHidden";
  private static final String BRAND = "brand";
  private static final String CPU = "cpu";
  private static final String INSTALLATION_ID = "installationId";
  private static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";
  private static final String KEYBOARD_PACKAGE_NAME = "keyboardPackageName";
  private static final String SCOPE_HIERARCHY = "Mortar scope hierarchy";
  /**
   * Written in place of the main-thread-only values when the crash is logged on another thread, so
   * those keys still appear in the report.
   */
  private static final String NOT_MAIN_THREAD = "Not main thread, unknown.";
  private static final String DIAGONAL_BUCKET = "diagonalBucket";
  private static final String VIEW_HIERARCHY_KEY = "View hierarchy";
  private static final String PROCESS_UNIQUE_ID = "processUniqueId";
  private static final String ENABLED_FEATURES = "enabledFeatures";
  private static final String USER_COUNTRY_CODE = "userCountryCode";
  private static final String USER_AGENT = "userAgent";

  /**
   * Built once at class initialization. If buildFlagsToIndex throws, class initialization fails
   * and the class cannot be loaded.
   */
  private static final List<Feature> FLAGS_TO_INDEX = buildFlagsToIndex();

  private final Resources resources;
  private final Application application;

  private final String userAgent;
  /**
   * SystemClock.uptimeMillis() value at process start; logCrashMetadata subtracts it from the
   * current uptime.
   */
  private final long startUptimeMs;
  private final Device device;
  private final FeatureFlagsForLogs featureFlagsForLogs;
  /**
   * Read at crash time rather than at construction, so the country in effect when the crash
   * happens is reported.
   */
  private final Provider<CountryCode> countryCodeProvider;
  private final ProcessUniqueId processUniqueId;

  /**
   * May be null; written to the metadata as it is.
   */
  @Nullable private final String deviceSerialNumber;
  private final String installationId;

  // Current scope hierarchy, if available.
  private final Provider<String> mortarScopeHierarchyProvider;

  // Current view hierarchy, if available.
  private final Provider<String> viewHierarchyProvider;
  private final PlayServicesVersions playServicesVersions;
  private final ActivityTouchEventsInterceptor activityTouchEventsInterceptor;

  @Inject public CrashReportingLogger(Resources resources,
      @MortarScopeHierarchy Provider<String> mortarScopeHierarchyProvider,
      @ViewHierarchy Provider<String> viewHierarchyProvider,
      FeatureFlagsForLogs featureFlagsForLogs,
      Device device,
      Application application,
      @InstallationId String installationId,
      @UserAgent String userAgent,
      @StartUptime long startUptimeMs,
      @AndroidSerial @Nullable String deviceSerialNumber,
      PlayServicesVersions playServicesVersions,
      ProcessUniqueId processUniqueId,
      Provider<CountryCode> countryCodeProvider,
      ActivityTouchEventsInterceptor activityTouchEventsInterceptor) {
    this.resources = resources;
    this.viewHierarchyProvider = viewHierarchyProvider;
    this.mortarScopeHierarchyProvider = mortarScopeHierarchyProvider;
    this.featureFlagsForLogs = featureFlagsForLogs;
    this.device = device;
    this.application = application;
    this.installationId = installationId;
    this.userAgent = userAgent;
    this.startUptimeMs = startUptimeMs;
    this.deviceSerialNumber = deviceSerialNumber;
    this.playServicesVersions = playServicesVersions;
    this.processUniqueId = processUniqueId;
    this.countryCodeProvider = countryCodeProvider;
    this.activityTouchEventsInterceptor = activityTouchEventsInterceptor;
  }

  /**
   * The throwable is not read here; only the metadata is filled.
   */
  @Override public void logCrashMetadata(@NonNull Throwable e, @NonNull CrashMetadata metadata) {
    metadata.set(MISC, "playSvcClient", playServicesVersions.getClientVersion());
    metadata.set(MISC, "playSvcInstalled", playServicesVersions.getInstalledVersion());

    // Elapsed time since process start. Example: 90061001 ms is written as "1d 1h 1min 1s 1ms" and
    // also as "90061001".
    long uptime = SystemClock.uptimeMillis() - startUptimeMs;
    // Log the uptime both as a readable duration and as the raw millisecond count.
    metadata.set(MISC, PROCESS_UPTIME, msDurationToTimeString(uptime));
    metadata.set(MISC, PROCESS_UPTIME_MS, Long.toString(uptime));

    metadata.set(MISC, USER_AGENT, userAgent);
    // Recent touch events recorded by the interceptor are written to their own tab.
    metadata.set(TOUCH_EVENTS, "Last touch events",
        activityTouchEventsInterceptor.buildTouchEventLog());

    metadata.set(DEVICE, IS_TABLET, Boolean.toString(device.isTablet()));
    metadata.set(DEVICE, BRAND, Build.BRAND);
    metadata.set(DEVICE, CPU, Build.CPU_ABI);
    metadata.set(DEVICE, INSTALLATION_ID, installationId);
    metadata.set(DEVICE, DEVICE_SERIAL_NUMBER, deviceSerialNumber);
    metadata.set(MISC, PROCESS_UNIQUE_ID, processUniqueId.getUniqueId());

    // The following are only safe to include if we're on the main thread.
    if (!isMainThread()) {
      // The same keys are filled with the placeholder so every report has all of them, whatever
      // thread it came from.
      metadata.set(MISC, KEYBOARD_PACKAGE_NAME, NOT_MAIN_THREAD);
      metadata.set(VIEW_HIERARCHY, VIEW_HIERARCHY_KEY, NOT_MAIN_THREAD);
      metadata.set(MORTAR_SCOPES, SCOPE_HIERARCHY, NOT_MAIN_THREAD);
      metadata.set(DEVICE, DIAGONAL_BUCKET, NOT_MAIN_THREAD);
    } else {
      // Rendered as UNDEFINED, NO or YES; any other value is skipped.
      String hardKeyboardHidden = hardKeyboardHidden(resources.getConfiguration());
      if (hardKeyboardHidden != null) {
        metadata.set(MISC, HARD_KEYBOARD_HIDDEN, hardKeyboardHidden);
      }

      // Every flag in FLAGS_TO_INDEX gets an entry. A flag that is absent from the map, or maps to
      // false or null, is listed with a suffix: USE_KDS with no map entry becomes
      // "USE_KDS__DISABLED".
      List<String> enabled = new ArrayList<>();
      Map<String, Boolean> flags = featureFlagsForLogs.getFlags();
      for (Feature feature : FLAGS_TO_INDEX) {
        String flagName = feature.name();
        if (Boolean.TRUE.equals(flags.get(flagName))) {
          enabled.add(flagName);
        } else {
          enabled.add(flagName + "__DISABLED");
        }
      }

      // Written as a list under one key, so the flags do not each use a separate custom key.
      metadata.set(FEATURES, ENABLED_FEATURES, enabled);

      metadata.set(MISC, KEYBOARD_PACKAGE_NAME, getKeyboardPackageName(application));

      // A null view hierarchy is not written, while the scope hierarchy below is set even if its
      // provider returns null.
      String viewHierarchy = viewHierarchyProvider.get();
      if (viewHierarchy != null) {
        metadata.set(VIEW_HIERARCHY, VIEW_HIERARCHY_KEY, viewHierarchy);
      }
      metadata.set(MORTAR_SCOPES, SCOPE_HIERARCHY, mortarScopeHierarchyProvider.get());
      metadata.set(DEVICE, DIAGONAL_BUCKET, diagonalBucket(application));
      // name() is called on the provider's result, so the provider must not return null here.
      metadata.set(USER, USER_COUNTRY_CODE, countryCodeProvider.get().name());
    }
  }

  /**
   * Maps the configuration's hardKeyboardHidden constant to its label; null tells the caller to
   * omit the key.
   */
  private static String hardKeyboardHidden(Configuration configuration) {
    switch (configuration.hardKeyboardHidden) {
      case Configuration.HARDKEYBOARDHIDDEN_NO:
        return "NO";
      case Configuration.HARDKEYBOARDHIDDEN_UNDEFINED:
        return "UNDEFINED";
      case Configuration.HARDKEYBOARDHIDDEN_YES:
        return "YES";
      default:
        return null;
    }
  }

  /**
   * Convert an uptime in milliseconds to a string of the form "Xd Xh Xmin Xs Xms". Each
   * component only appears if it is greater than 0.
   *
   * Should only calculate times up to a few days, but all months and years are included in the day
   * calculation just to be safe.
   */
  private static @NonNull String msDurationToTimeString(long ms) {
    // Takes each unit in turn and subtracts it before the next smaller one, so every part is a
    // remainder within its unit: hours 0–23, minutes and seconds 0–59, milliseconds 0–999.
    long days = MILLISECONDS.toDays(ms);
    ms -= DAYS.toMillis(days);             //calculate remainder ms
    long hours = MILLISECONDS.toHours(ms);
    ms -= HOURS.toMillis(hours);           //calculate remainder ms
    long minutes = MILLISECONDS.toMinutes(ms);
    ms -= MINUTES.toMillis(minutes);       //calculate remainder ms
    long seconds = MILLISECONDS.toSeconds(ms);
    ms -= SECONDS.toMillis(seconds);       //calculate remainder ms

    // Zero parts are skipped, so 0 ms gives an empty string and 60000 ms gives "1min " with a
    // trailing space.
    StringBuilder result = new StringBuilder();
    if (days > 0) {
      result.append(days).append("d ");
    }
    if (hours > 0) {
      result.append(hours).append("h ");
    }
    if (minutes > 0) {
      result.append(minutes).append("min ");
    }
    if (seconds > 0) {
      result.append(seconds).append("s ");
    }
    if (ms > 0) {
      result.append(ms).append("ms");
    }
    return result.toString();
  }

  private static String diagonalBucket(Context context) {
    // Reads the default display's metrics through the window service.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    // Screen diagonal in inches, rounded to the nearest integer.
    double diagonalPixels =
        Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
    // Pixel diagonal divided by dots per inch gives inches. Example: 1920x1080 at 320 dpi gives a
    // diagonal of about 2202.9 px; divided by 320 that is about 6.88, which rounds to "7".
    long diagonalBucket = Math.round(diagonalPixels / dm.densityDpi);
    return Long.toString(diagonalBucket);
  }

  private static String getKeyboardPackageName(Context context) {
    // Reads the secure setting that holds the current input method; a blank value is reported as
    // "Unknown".
    String setting =
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    // Example value: com.touchtype.swiftkey/com.touchtype.KeyboardService
    return Strings.isBlank(setting) ? "Unknown" : setting;
  }

  /**
   * The flags listed below are the only ones reported in the features tab; others in the feature
   * map are ignored.
   */
  private static List<Feature> buildFlagsToIndex() {
    // Limit to 100 custom keys per report, so decide exactly which flags should be indexed.
    List<Feature> result = asList(
        ALLOW_SIGN_ON_RECEIPT_FOR_CONTACTLESS,
        APPOINTMENTS_ANDROID_RESOURCE_BOOKING,
        APPOINTMENTS_ANDROID_ONLINE_BOOKING_GOOGLE,
        APPOINTMENTS_ANDROID_ONLINE_BOOKING_INSTAGRAM,
        APPOINTMENTS_SUPPORT_COMMS_CONTENT_MODAL,
        ATTEMPT_DEVICE_ID_UPDATE,
        BIZBANK_SQUARE_CARD_UPSELL_IN_BALANCE_APPLET,
        BIZBANK_SHOW_SQUARE_CARD_PAN,
        BIZBANK_ALLOW_DIGITAL_ISSUANCE_EXPERIMENT,
        BIZBANK_SHOW_BILLING_ADDRESS,
        CAN_CREATE_ORDERS,
        CAN_USE_INCLUDE_ITEMIZATION_ON_AUTH_SLIP_SETTING,
        CAN_PRINT_COMPACT_TICKETS,
        CAN_USE_TAB_NAVIGATION,
        CAN_USE_SIGNATURE_SETTINGS_V2,
        CAN_SHOW_SMS_MARKETING_V2,
        CARD_PRESENT_REFUND_WORKFLOW,
        CHECKOUT_APPLET_V2,
        COMPONENT_INVENTORY_R1_CONVERSIONS_SELL_BY,
        COMPONENT_INVENTORY_R1_POS_SYNC,
        COMPONENT_INVENTORY_R1_READ_ONLY,
        CPM_STATUS_BAR,
        CRM_CAN_ADD_CUSTOMER_BY_REFERENCE_ID,
        CRM_CAN_COLLECT_CUSTOM_CONTACT_INFO_AFTER_SALE,
        EDIT_CHECKOUT_TITLE,
        ENABLE_ONLINE_CHECKOUT_SETTINGS_DONATIONS,
        ENABLE_ONLINE_CHECKOUT_SETTINGS_ITEM_LINKS,
        MANAGE_DTC_SETTINGS,
        SHOW_DTC_SETTINGS_SALES_TAX,
        ENABLE_PUSH_ACKNOWLEDGEMENTS,
        ENABLE_PAY_WITH_SQUARE_CASH,
        ENABLE_TAX_ENGINE,
        ENABLE_VIDEO_CALL_APPOINTMENTS,
        FIRST_PARTY_TERMINAL_API,
        INVERT_MAIN_ACTIVITY,
        INVOICES_ALLOW_COF_WITH_PAYMENT_SCHEDULE,
        INVOICES_CREATION_FLOW_V2_WIDGETS_ESTIMATE,
        INVOICES_ESTIMATES_PACKAGES_EDITING,
        INVOICES_ESTIMATES_PACKAGES_READONLY_SUPPORT,
        INVOICES_REMOVE_EMAIL_REQUIREMENT,
        JAIL_USE_WORKFLOW,
        LOYALTY_ENROLLMENT_WORKFLOW,
        MANUAL_TAXES,
        ONBOARDING_CDP,
        ONLINE_CHECKOUT_CHECKOUT_FLOW_V2,
        ORDERHUB_ALLOW_CURBSIDE_PICKUP_DETAILS,
        ORDERHUB_CAN_SHOW_BUYER_ARRIVAL_ALERTS,
        ORDERHUB_SHOW_ALL_ALERTS_ON_ORDER_MANAGER,
        ORDERHUB_SUPPORTS_ECOM_DELIVERY_ORDERS,
        ORDERHUB_THROTTLE_SEARCH,
        ORDERS_INTEGRATION_DEVELOPMENT,
        ORDERS_INTEGRATION_FALLBACK,
        ORDERS_INTEGRATION_PROCESS_CNP_VIA_ORDERS,
        PIN_PAD_WORKFLOW,
        READER_FW_COMMON_DEBIT_VISA,
        READER_FW_COMMON_DEBIT_MASTERCARD,
        READER_FW_COMMON_DEBIT_DISCOVER,
        READER_FW_ENABLE_TRANSACTION_RESPONSE_V2,
        READER_FW_FELICA_NOTIFICATION,
        READER_FW_LEAST_COST_ROUTING_BINLIST,
        READER_FW_SHUTDOWN_TIMER_ADD_2_HR,
        READER_FW_SHUTDOWN_TIMER_ADD_4_HR,
        READER_FW_SHUTDOWN_TIMER_EXTEND_DISCONNECT,
        REQUEST_BUSINESS_ADDRESS,
        REQUEST_BUSINESS_ADDRESS_BADGE,
        RETAIN_PRINTER_CONNECTION,
        REVIEW_PROMPT,
        RETAIL_INVENTORY_APPLET,
        RST_SUBSCRIPTION_DOWNGRADE_PROMPT,
        SANITIZE_EVENTSTREAM_COORDINATES,
        SETTINGS_V2,
        SHOW_SOCIAL_DISTANCING_STEPS,
        SHOW_TRANSACTION_FEE_TRANSPARENCY,
        TERMINAL_API_REFUNDS,
        TERMINAL_API_WAITING_SCREEN_V2,
        TIMECARDS_RESTRICT_EARLY_CLOCKIN,
        TIMECARDS_TEAM_MEMBER_NOTES,
        TIMECARDS_WORKFLOW,
        USE_AUTOMATIC_GRATUITY,
        USE_ITEMS_SEARCH_RST,
        USE_KDS,
        USE_POWER_BAR_V2,
        USE_TABLE_MANAGEMENT,
        X2_MONITOR_EMULATOR
    );

    // Enforce the 100-key limit.
    if (result.size() > 100) {
      // Runs during class initialization through FLAGS_TO_INDEX, so listing more than 100 flags
      // stops this class from loading.
      throw new IllegalStateException("Found " + result.size() + " to index, should be less than 100");
    }

    // Arrays.asList gives a fixed-size list, but sorting only replaces elements, so it works in
    // place. The order follows Feature's natural ordering.
    Collections.sort(result);

    return result;
  }
}
