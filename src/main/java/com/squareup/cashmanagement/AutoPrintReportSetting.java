/*
 * Boolean setting for automatic printing of the cash drawer report, backed either by the account
 * status response or by a local preference, depending on the base class's choice. This class only
 * supplies the two readers and the local writer, and it permits local use without any condition.
 */
package com.squareup.cashmanagement;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.deviceprofiles.DeviceSettingOrSharedPreference;
import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.settings.server.Features;

import javax.inject.Inject;
import javax.inject.Provider;

@SingleIn(LoggedInScope.class)
public class AutoPrintReportSetting extends DeviceSettingOrSharedPreference<Boolean> {
  private final Preference<Boolean> printReportEnabled;
  private final Provider<AccountStatusResponse> accountStatusProvider;

  @Inject
  protected AutoPrintReportSetting(
      Features features,
      Provider<AccountStatusResponse> accountStatusProvider,
      @AutoPrintReportEnabled Preference<Boolean> printReportEnabled) {
    super(features, false);
    this.accountStatusProvider = accountStatusProvider;
    this.printReportEnabled = printReportEnabled;
  }

  @Override protected Boolean getValueFromSharedPreferences() {
    return printReportEnabled.get();

  }

  @Override protected Boolean getValueFromDeviceProfile() {
    // The account status is fetched through the provider on each call instead of being held in
    // this object, so later responses are picked up.
    return accountStatusProvider.get().preferences.cash_management_print_report;
  }

  @Override protected void setValueLocallyInternal(Boolean value) {
    printReportEnabled.set(value);
  }

  @Override protected boolean isAllowedWhenUsingLocal() {
    return true;
  }
}
