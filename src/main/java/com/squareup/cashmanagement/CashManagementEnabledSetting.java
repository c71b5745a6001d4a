/*
 * Decides whether cash management is on, reading from either the account status response or a
 * local preference, and offers the value as an Observable as well as through the base class. Local
 * use is only allowed on tablets or when the CAN_USE_CASH_MANAGEMENT feature is enabled.
 */
package com.squareup.cashmanagement;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.deviceprofiles.DeviceSettingOrSharedPreference;
import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.util.Device;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Provider;

@SingleIn(LoggedInScope.class)
public class CashManagementEnabledSetting extends DeviceSettingOrSharedPreference<Boolean> {
  private final Preference<Boolean> cashManagementEnabled;
  private final Device device;
  private final AccountStatusSettings accountStatusSettings;
  private final Provider<AccountStatusResponse> accountStatusProvider;
  private final Features features;

  @Inject
  protected CashManagementEnabledSetting(
      Features features,
      Provider<AccountStatusResponse> accountStatusProvider,
      AccountStatusSettings accountStatusSettings,
      @CashManagementEnabled Preference<Boolean> cashManagementEnabled,
      Device device) {
    super(features, false);
    this.features = features;
    this.accountStatusProvider = accountStatusProvider;
    this.accountStatusSettings = accountStatusSettings;
    this.cashManagementEnabled = cashManagementEnabled;
    this.device = device;
  }

  /**
   * Observable version of the setting, read from the device profile or the local preference.
   */
  public Observable<Boolean> cashManagementEnabled() {
    // The source is chosen once, when this method is called. The returned Observable keeps
    // following that source even if useDeviceProfile would later answer differently.
    if (useDeviceProfile()) {
      // Each settings-available emission is mapped to a fresh read of the device-profile value,
      // and distinctUntilChanged drops repeats, so reads of true, true, false emit only true then
      // false.
      return accountStatusSettings.settingsAvailableRx2()
          .map(deviceSettings -> this.getValueFromDeviceProfile())
          .distinctUntilChanged();
    } else {
      return this.cashManagementEnabled.asObservable();
    }
  }

  @Override protected Boolean getValueFromSharedPreferences() {
    return cashManagementEnabled.get();

  }

  @Override protected Boolean getValueFromDeviceProfile() {
    return accountStatusProvider.get().preferences.cash_management_enabled;
  }

  @Override protected boolean isAllowedWhenUsingLocal() {
    // Either condition is enough: a tablet passes without the feature flag, and a non-tablet
    // passes only with it.
    return device.getCurrentScreenSize().isTablet()
        || features.isEnabled(Features.Feature.CAN_USE_CASH_MANAGEMENT);
  }

  @Override protected void setValueLocallyInternal(Boolean value) {
    cashManagementEnabled.set(value);
  }
}
