/*
 * Holds employee management settings for the logged-in session, combining server employee
 * settings, local preferences and injected defaults, and pushes changes back through the account
 * status provider. The constructor caches the passcode, guest-mode and timeout values once; later
 * reads come from these caches, which only setBoolean (also reached through setPasscodeAccess) and
 * setTimeout change. setBoolean updates the field's cache or preference, sends a preferences
 * request built from the current cached state, and for some fields then signals a relay or logs
 * analytics. Transaction lock mode is handled apart: a locally stored value is sent once and
 * cleared, after which the server value or the default is read.
 */
package com.squareup.settings.server;

import androidx.annotation.Nullable;

import com.f2prateek.rx.preferences2.Preference;
import com.jakewharton.rxrelay2.PublishRelay;
import com.squareup.accountstatus.AccountStatusProvider;
import com.squareup.analytics.Analytics;
import com.squareup.analytics.RegisterActionName;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.server.account.status.PreferencesRequest;
import com.squareup.settings.server.passcode.GuestModeDefault;
import com.squareup.settings.server.passcode.PasscodeEmployeeManagementDefault;
import com.squareup.settings.server.passcode.TransactionLockModeDefault;

import io.reactivex.Observable;

import javax.inject.Inject;

import static com.squareup.settings.server.Features.Feature.CAN_CHANGE_EMPLOYEE_DEFAULTS_RST;
import static com.squareup.settings.server.Features.Feature.CAN_SEE_PAYROLL_UPSELL;
import static com.squareup.settings.server.Features.Feature.EMPLOYEE_MANAGEMENT;
import static com.squareup.settings.server.Features.Feature.PAPER_SIGNATURE_EMPLOYEE_FILTERING;

/**
 * {@link EmployeeManagementSettings} implementation that uses the server as the source of truth
 * for both pushing up and pulling down employee management settings.
 */
@SingleIn(LoggedInScope.class)
public class RealEmployeeManagementSettings implements EmployeeManagementSettings {

  /**
   * Used when Timeout.fromString returns null for the server's inactivity timeout.
   */
  private static final Timeout TIMEOUT_DEFAULT = Timeout.NEVER;

  // Signals when the user toggles the time tracking setting
  private final PublishRelay<Boolean> onTimeTrackingSettingChanged = PublishRelay.create();

  // Signals when the user toggles the employee management setting
  private final PublishRelay<Boolean> onEmployeeManagementSettingChanged = PublishRelay.create();

  /**
   * Filled by initPasscodeSettings in the constructor and afterwards changed only by setBoolean;
   * reads never go back to the preference.
   */
  private boolean cachedPasscodeEmployeeManagementEnabledValue;
  /**
   * False whenever passcode employee management was off at construction; otherwise derived from
   * the server tracking level or the default.
   */
  private boolean cachedGuestModeEnabledValue;

  /**
   * Sent as serverName() in every saveSettingsToServer call, so it must be non-null before any
   * save; the constructor's fallback guarantees that initially.
   */
  private PasscodeTimeout cachedTimeoutValue;

  private final Analytics analytics;
  private final AccountStatusProvider accountStatusProvider;
  private final AccountStatusSettings accountStatusSettings;
  private final Features features;
  private final Preference<Boolean> passcodeEmployeeManagementEnabledPreference;
  private final Preference<Boolean> timecardEnabledSetting;
  private final Preference<Boolean> transactionLockModeEnabledPreference;
  private final TransactionLockModeDefault transactionLockModeDefault;
  private final PasscodeEmployeeManagementDefault passcodeEmployeeManagementDefault;
  private final GuestModeDefault guestModeDefault;

  @Inject public RealEmployeeManagementSettings(
      Features features,
      AccountStatusProvider accountStatusProvider,
      AccountStatusSettings accountStatusSettings,
      @PasscodeEmployeeManagementEnabled Preference<Boolean> passcodeEmployeeManagementEnabledPreference,
      @TimecardEnabled Preference<Boolean> timecardEnabledSetting,
      @EmployeeManagementSettings.TransactionLockModeEnabled Preference<Boolean> transactionLockModeEnabledPreference,
      Analytics analytics,
      TransactionLockModeDefault transactionLockModeDefault,
      PasscodeEmployeeManagementDefault passcodeEmployeeManagementDefault,
      GuestModeDefault guestModeDefault) {
    this.features = features;
    this.accountStatusProvider = accountStatusProvider;
    this.accountStatusSettings = accountStatusSettings;
    this.passcodeEmployeeManagementEnabledPreference = passcodeEmployeeManagementEnabledPreference;
    this.timecardEnabledSetting = timecardEnabledSetting;
    this.transactionLockModeEnabledPreference = transactionLockModeEnabledPreference;
    this.analytics = analytics;
    this.transactionLockModeDefault = transactionLockModeDefault;
    this.passcodeEmployeeManagementDefault = passcodeEmployeeManagementDefault;
    this.guestModeDefault = guestModeDefault;

    // Caches are filled before any getter can run; initPasscodeSettings may log analytics through
    // guestModeEnabledDefaultValue, so analytics must already be assigned above.
    initPasscodeSettings();
    cachedTimeoutValue = getTimeoutOrDefaultFromPrefs();
  }

  @Override public boolean isEmployeeManagementAllowed() {
    // The boxed value can be null, and null counts as not allowed.
    Boolean isEnabledForAccount =
        accountStatusSettings.getEmployeeSettings().isEmployeeManagementEnabledForAccount();

    return features.isEnabled(EMPLOYEE_MANAGEMENT)
        && isEnabledForAccount != null
        && isEnabledForAccount;
  }

  @Override public boolean isPasscodeEmployeeManagementEnabled() {
    return cachedPasscodeEmployeeManagementEnabledValue;
  }

  private void initPasscodeSettings() {
    // A locally set preference wins over the injected default.
    cachedPasscodeEmployeeManagementEnabledValue =
        passcodeEmployeeManagementEnabledPreference.isSet() ? passcodeEmployeeManagementEnabledPreference.get()
            : passcodeEmployeeManagementDefault.enabled();

    // Guest mode only applies when passcodes are on; for example, a false passcode value gives
    // guest mode false whatever the server tracking level is.
    if (cachedPasscodeEmployeeManagementEnabledValue) {
      TrackingLevel trackingLevel =
          TrackingLevel.fromString(accountStatusSettings.getEmployeeSettings().getTrackingLevel());
      // A missing or unrecognized tracking level string takes the default path.
      if (trackingLevel != null) {
        cachedGuestModeEnabledValue = trackingLevel == TrackingLevel.GUEST_MODE;
      } else {
        cachedGuestModeEnabledValue = guestModeEnabledDefaultValue();
      }
    } else {
      cachedGuestModeEnabledValue = false;
    }
  }

  @Override public boolean canUseTimecards() {
    return accountStatusSettings.canUseTimecards();
  }

  @Override public boolean isTimecardEnabled() {
    Boolean isTimeTrackingEnabled = accountStatusSettings.getEmployeeSettings().isTimeTrackingEnabled();
    // The server value wins; the local timecard preference is consulted only when the server value
    // is null.
    return isTimeTrackingEnabled == null ? timecardEnabledSetting.get() : isTimeTrackingEnabled;
  }

  /** Emits when the user toggles the time tracking setting in the settings applet. */
  @Override public Observable<Boolean> onTimeTrackingSettingChanged() {
    // distinctUntilChanged drops repeats, so setting time tracking to true twice emits once; as a
    // PublishRelay, subscribers only see values sent after they subscribe.
    return onTimeTrackingSettingChanged
        .distinctUntilChanged();
  }

  /** Emits when the user toggles the employee management setting in the settings applet */
  @Override public Observable<Boolean> onEmployeeManagementSettingChanged() {
    return onEmployeeManagementSettingChanged
        .distinctUntilChanged();
  }

  @Override public boolean canSeePayrollUpsell() {
    return features.isEnabled(CAN_SEE_PAYROLL_UPSELL);
  }

  @Override public boolean isPaperSignatureFilteringAllowed() {
    return isEmployeeManagementAllowed()
        && features.isEnabled(PAPER_SIGNATURE_EMPLOYEE_FILTERING);
  }

  @Override public boolean isGuestModeEnabled() {
    return cachedGuestModeEnabledValue;
  }

  @Override public PasscodeAccess getPasscodeAccess() {
    // Passcode off gives NO_PASSCODE; on with guest mode gives PASSCODE_FOR_RESTRICTED_ACTIONS; on
    // without it gives ALWAYS_REQUIRE_PASSCODE, and setPasscodeAccess maps these back to the two
    // flags.
    if (!isPasscodeEmployeeManagementEnabled()) {
      return PasscodeAccess.NO_PASSCODE;
    }

    if (isGuestModeEnabled()) {
      return PasscodeAccess.PASSCODE_FOR_RESTRICTED_ACTIONS;
    }

    return PasscodeAccess.ALWAYS_REQUIRE_PASSCODE;
  }

  @Override public PasscodeTimeout getTimeout() {
    return cachedTimeoutValue;
  }

  /**
   * Reads the inactivity timeout from the employee settings, falling back to the default value.
   */
  private Timeout getTimeoutOrDefaultFromPrefs() {
    Timeout possibleTimeout =
        Timeout.fromString(accountStatusSettings.getEmployeeSettings().getInactivityTimeout());
    // Read only from the constructor, so a later server change is not seen by this instance unless
    // setTimeout is called.
    return possibleTimeout == null ? TIMEOUT_DEFAULT : possibleTimeout;
  }

  @Override
  public boolean isTransactionLockModeEnabled() {
    // A locally stored value is pushed to the server once and then cleared.
    @Nullable Boolean valueFromPrefs =
        transactionLockModeEnabledPreference.isSet() ? transactionLockModeEnabledPreference.get()
            : null;
    // The preference is deleted after sending, so the next call reads the server value or default;
    // this call returns the local value directly.
    if (valueFromPrefs != null) {
      saveTransactionLockModeSetting(valueFromPrefs);
      transactionLockModeEnabledPreference.delete();
      return valueFromPrefs;
    }

    Boolean isLockModeEnabledOnServer =
        accountStatusSettings.getEmployeeSettings().isLockModeEnabled();

    // The server value takes precedence over the injected default whenever it is present.
    boolean valueToGetFromPrefs =
        isLockModeEnabledOnServer != null ? isLockModeEnabledOnServer
            : transactionLockModeDefault.value();

    return valueToGetFromPrefs;
  }

  @Override public void setPasscodeAccess(PasscodeAccess passcodeAccess) {
    // Each case calls setBoolean twice, so saveSettingsToServer runs once per flag, and the first
    // request still carries the previous guest mode.
    switch (passcodeAccess) {
      case NO_PASSCODE:
        setBoolean(FieldName.PASSCODE_EMPLOYEE_MANAGEMENT, false);
        setBoolean(FieldName.GUEST_MODE, false);
        break;
      case PASSCODE_FOR_RESTRICTED_ACTIONS:
        setBoolean(FieldName.PASSCODE_EMPLOYEE_MANAGEMENT, true);
        setBoolean(FieldName.GUEST_MODE, true);
        break;
      // Covers ALWAYS_REQUIRE_PASSCODE and any other value.
      default:
        setBoolean(FieldName.PASSCODE_EMPLOYEE_MANAGEMENT, true);
        setBoolean(FieldName.GUEST_MODE, false);
        break;
    }
  }

  @Override public void setBoolean(FieldName key, boolean value) {
    switch (key) {
      case PASSCODE_EMPLOYEE_MANAGEMENT:
        cachedPasscodeEmployeeManagementEnabledValue = value;
        // Persisted locally so a new instance restores it through initPasscodeSettings.
        passcodeEmployeeManagementEnabledPreference.set(value);
        saveSettingsToServer();

        onEmployeeManagementSettingChanged.accept(value);
        break;
      case TIME_TRACKING:
        // Set before saving because saveSettingsToServer reads using_time_tracking from this
        // preference.
        timecardEnabledSetting.set(value);
        saveSettingsToServer();

        onTimeTrackingSettingChanged.accept(value);
        break;
      case GUEST_MODE:
        // Set before saving because saveSettingsToServer derives the tracking level from this
        // cache; it is not persisted locally, so a new instance rebuilds it from the server
        // tracking level.
        cachedGuestModeEnabledValue = value;

        saveSettingsToServer();

        analytics.logEvent(EmployeeManagementSettingChanged.guestModeEnabled(value));
        break;
      case TRANSACTION_LOCK:
        // No cache or relay is involved; only the dedicated lock-mode request is sent.
        saveTransactionLockModeSetting(value);
        break;
      default:
        throw new IllegalStateException("Unknown EmployeeManagementSetting.FieldName + " + key.toString());
    }
  }

  @Override public void setTimeout(PasscodeTimeout timeout) {
    cachedTimeoutValue = timeout;
    saveSettingsToServer();
  }

  @Override public void saveSettingsToServer() {
    // For example, a cached guest mode of true sends
    // employee_management_tracking_level_restrict_actions and false sends
    // employee_management_tracking_level_complete; the device flag is always sent as true.
    TrackingLevel trackingLevel =
        cachedGuestModeEnabledValue ? TrackingLevel.GUEST_MODE : TrackingLevel.COMPLETE_MODE;

    accountStatusProvider.maybeUpdatePreferences(new PreferencesRequest.Builder()
        .employee_management_enabled_for_account(
            accountStatusSettings.isEmployeeManagementEnabledForAccount())
        .employee_management_enabled_for_device(true)
        .employee_management_tracking_level(trackingLevel.serverName)
        .employee_management_inactivity_timeout(cachedTimeoutValue.serverName())
        .using_time_tracking(timecardEnabledSetting.get())
        .build());
  }

  /**
   * Pushes the transaction lock mode setting to the server.
   */
  private void saveTransactionLockModeSetting(boolean transactionLockValue) {
    accountStatusProvider.maybeUpdatePreferences(new PreferencesRequest.Builder()
        .requires_employee_logout_after_completed_transaction(transactionLockValue)
        .build());
  }

  private boolean guestModeEnabledDefaultValue() {
    // With the feature enabled and a restaurant subscription, the default is forced to false, so a
    // passcode is required for every action, and the action is logged; otherwise the injected
    // default applies.
    if (features.isEnabled(CAN_CHANGE_EMPLOYEE_DEFAULTS_RST) && accountStatusSettings.getSubscriptions()
        .hasRestaurantSubscription()) {
      analytics.logAction(RegisterActionName.RST_T2_DEFAULT_SETTING_REQUIRE_EMPLOYEE_PASSCODE);
      return false;
    }
    return guestModeDefault.enabled();
  }

  /**
   * Maps tracking levels to the server strings used both when reading settings and when saving
   * them.
   */
  enum TrackingLevel {
    GUEST_MODE("employee_management_tracking_level_restrict_actions"),
    COMPLETE_MODE("employee_management_tracking_level_complete");

    public final String serverName;

    TrackingLevel(String serverName) {
      this.serverName = serverName;
    }

    /**
     * Needs an exact, case-sensitive match; null or unknown strings return null, which
     * initPasscodeSettings treats as unset.
     */
    public static TrackingLevel fromString(String serverName) {
      for (TrackingLevel value : values()) {
        if (value.serverName.equals(serverName)) {
          return value;
        }
      }
      return null;
    }
  }
}
