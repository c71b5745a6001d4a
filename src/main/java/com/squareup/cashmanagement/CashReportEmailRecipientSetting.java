/*
 * String setting for the address that receives the cash report, taken from the account status
 * preferences or from a local preference. Unlike the boolean report settings, its device-profile
 * reader guards against missing data and falls back to an empty string.
 */
package com.squareup.cashmanagement;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.deviceprofiles.DeviceSettingOrSharedPreference;
import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.server.account.status.Preferences;
import com.squareup.settings.server.Features;

import javax.inject.Inject;
import javax.inject.Provider;

@SingleIn(LoggedInScope.class)
public class CashReportEmailRecipientSetting extends DeviceSettingOrSharedPreference<String> {
  private final Preference<String> emailRecipient;
  private final Provider<AccountStatusResponse> accountStatusProvider;

  @Inject
  protected CashReportEmailRecipientSetting(
      Features features,
      Provider<AccountStatusResponse> accountStatusProvider,
      @CashReportEmailRecipient Preference<String> emailRecipient) {
    super(features, "");
    this.accountStatusProvider = accountStatusProvider;
    this.emailRecipient = emailRecipient;
  }

  @Override protected String getValueFromSharedPreferences() {
    return emailRecipient.get();
  }

  @Override protected String getValueFromDeviceProfile() {
    // Both the preferences object and the address field may be null. Either case yields an empty
    // string rather than null, so this reader returns a non-null String.
    Preferences preferences = accountStatusProvider.get().preferences;
    if (preferences != null && preferences.cash_management_report_recipient_email != null) {
      return preferences.cash_management_report_recipient_email;
    } else {
      return "";
    }
  }

  @Override protected void setValueLocallyInternal(String value) {
    emailRecipient.set(value);
  }

  @Override protected boolean isAllowedWhenUsingLocal() {
    return true;
  }
}
