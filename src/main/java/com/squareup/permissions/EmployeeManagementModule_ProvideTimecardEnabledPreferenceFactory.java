/*
 * Supplies the timecard preference to the injector. get() fetches RxSharedPreferences from the
 * held provider on each call and passes it to EmployeeManagementModule's provider method. The
 * static helper fails with the given message if that method ever returns null, so injected code
 * never receives a null Preference.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmployeeManagementModule_ProvideTimecardEnabledPreferenceFactory implements Factory<Preference<Boolean>> {
  private final Provider<RxSharedPreferences> preferencesProvider;

  public EmployeeManagementModule_ProvideTimecardEnabledPreferenceFactory(Provider<RxSharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Preference<Boolean> get() {
    return provideTimecardEnabledPreference(preferencesProvider.get());
  }

  public static EmployeeManagementModule_ProvideTimecardEnabledPreferenceFactory create(Provider<RxSharedPreferences> preferencesProvider) {
    return new EmployeeManagementModule_ProvideTimecardEnabledPreferenceFactory(preferencesProvider);
  }

  public static Preference<Boolean> provideTimecardEnabledPreference(RxSharedPreferences prefs) {
    return Preconditions.checkNotNull(EmployeeManagementModule.provideTimecardEnabledPreference(prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
