/*
 * Supplies the after-log-out passcode preference to the injector. get() fetches
 * RxSharedPreferences from the held provider on every call and passes it to
 * PasscodesSettingsModule's provider method. The static helper fails with the message below if
 * that method returns null.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PasscodesSettingsModule_ProvideAfterLogOutSettingFactory implements Factory<Preference<Boolean>> {
  private final Provider<RxSharedPreferences> preferencesProvider;

  public PasscodesSettingsModule_ProvideAfterLogOutSettingFactory(Provider<RxSharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Preference<Boolean> get() {
    return provideAfterLogOutSetting(preferencesProvider.get());
  }

  public static PasscodesSettingsModule_ProvideAfterLogOutSettingFactory create(Provider<RxSharedPreferences> preferencesProvider) {
    return new PasscodesSettingsModule_ProvideAfterLogOutSettingFactory(preferencesProvider);
  }

  public static Preference<Boolean> provideAfterLogOutSetting(RxSharedPreferences preferences) {
    return Preconditions.checkNotNull(PasscodesSettingsModule.provideAfterLogOutSetting(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
