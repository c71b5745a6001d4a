/*
 * Supplies the backing-out-of-sale passcode preference to the injector. Each get() asks the held
 * provider for RxSharedPreferences and hands it to PasscodesSettingsModule's provider method. The
 * static helper rejects a null result with the message below, so injected code never receives a
 * null Preference.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PasscodesSettingsModule_ProvideBackingOutOfSaleSettingFactory implements Factory<Preference<Boolean>> {
  private final Provider<RxSharedPreferences> preferencesProvider;

  public PasscodesSettingsModule_ProvideBackingOutOfSaleSettingFactory(Provider<RxSharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Preference<Boolean> get() {
    return provideBackingOutOfSaleSetting(preferencesProvider.get());
  }

  public static PasscodesSettingsModule_ProvideBackingOutOfSaleSettingFactory create(Provider<RxSharedPreferences> preferencesProvider) {
    return new PasscodesSettingsModule_ProvideBackingOutOfSaleSettingFactory(preferencesProvider);
  }

  public static Preference<Boolean> provideBackingOutOfSaleSetting(RxSharedPreferences preferences) {
    return Preconditions.checkNotNull(PasscodesSettingsModule.provideBackingOutOfSaleSetting(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
