/*
 * Long setting for the default starting cash of a shift, stored locally as a preference or read
 * from the Money amount in the account status preferences. Local use is allowed without
 * conditions.
 */
package com.squareup.cashmanagement;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.dagger.LoggedInScope;
import com.squareup.dagger.SingleIn;
import com.squareup.deviceprofiles.DeviceSettingOrSharedPreference;
import com.squareup.protos.common.Money;
import com.squareup.server.account.status.AccountStatusResponse;
import com.squareup.settings.server.Features;

import javax.inject.Inject;
import javax.inject.Provider;

@SingleIn(LoggedInScope.class)
public class DefaultStartingCashSetting
    extends DeviceSettingOrSharedPreference<Long> {
  private final Preference<Long> defaultStartingCash;
  private final Provider<AccountStatusResponse> accountStatusProvider;

  @Inject
  protected DefaultStartingCashSetting(
      Features features,
      Provider<AccountStatusResponse> accountStatusProvider,
      @DefaultStartingCash Preference<Long> defaultStartingCash) {
    // The 0L given to the base class matches the value the device-profile reader returns when no
    // amount is set.
    super(features, 0L);
    this.accountStatusProvider = accountStatusProvider;
    this.defaultStartingCash = defaultStartingCash;
  }

  @Override protected Long getValueFromSharedPreferences() {
    return defaultStartingCash.get();

  }

  @Override protected Long getValueFromDeviceProfile() {
    // A missing default starting amount reads as 0; otherwise only the Money's amount is returned
    // and its currency is not carried along.
    Money defaultStartingAmount
        = accountStatusProvider.get().preferences.cash_management_default_starting_amount;
    return defaultStartingAmount == null ? Long.valueOf(0L) : defaultStartingAmount.amount;
  }

  @Override protected void setValueLocallyInternal(Long value) {
    defaultStartingCash.set(value);
  }

  @Override protected boolean isAllowedWhenUsingLocal() {
    return true;
  }
}
