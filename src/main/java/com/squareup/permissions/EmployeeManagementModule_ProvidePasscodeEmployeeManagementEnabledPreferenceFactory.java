/*
 * Supplies the passcode employee management preference to the injector. get() pulls
 * RxSharedPreferences from the held provider and passes it to EmployeeManagementModule's provider
 * method. The static helper then rejects a null result through Dagger's Preconditions, which
 * throws with the message shown. create() builds the factory from a provider.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmployeeManagementModule_ProvidePasscodeEmployeeManagementEnabledPreferenceFactory implements Factory<Preference<Boolean>> {
  private final Provider<RxSharedPreferences> preferencesProvider;

  public EmployeeManagementModule_ProvidePasscodeEmployeeManagementEnabledPreferenceFactory(Provider<RxSharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Preference<Boolean> get() {
    // The provider is asked again on every get(), and this factory caches nothing itself.
    return providePasscodeEmployeeManagementEnabledPreference(preferencesProvider.get());
  }

  public static EmployeeManagementModule_ProvidePasscodeEmployeeManagementEnabledPreferenceFactory create(Provider<RxSharedPreferences> preferencesProvider) {
    return new EmployeeManagementModule_ProvidePasscodeEmployeeManagementEnabledPreferenceFactory(preferencesProvider);
  }

  public static Preference<Boolean> providePasscodeEmployeeManagementEnabledPreference(RxSharedPreferences prefs) {
    return Preconditions.checkNotNull(EmployeeManagementModule.providePasscodeEmployeeManagementEnabledPreference(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
