/*
 * Supplies the transaction lock mode preference to the injector by calling
 * EmployeeManagementModule's provider method. The RxSharedPreferences it passes comes fresh from
 * the held provider on each get(). A null result is turned into an immediate failure with the
 * message below, so injected code never receives a null Preference.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmployeeManagementModule_ProvideTransactionLockModeEnabledSettingFactory implements Factory<Preference<Boolean>> {
  private final Provider<RxSharedPreferences> preferencesProvider;

  public EmployeeManagementModule_ProvideTransactionLockModeEnabledSettingFactory(Provider<RxSharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Preference<Boolean> get() {
    return provideTransactionLockModeEnabledSetting(preferencesProvider.get());
  }

  public static EmployeeManagementModule_ProvideTransactionLockModeEnabledSettingFactory create(Provider<RxSharedPreferences> preferencesProvider) {
    return new EmployeeManagementModule_ProvideTransactionLockModeEnabledSettingFactory(preferencesProvider);
  }

  public static Preference<Boolean> provideTransactionLockModeEnabledSetting(RxSharedPreferences prefs) {
    return Preconditions.checkNotNull(EmployeeManagementModule.provideTransactionLockModeEnabledSetting(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
