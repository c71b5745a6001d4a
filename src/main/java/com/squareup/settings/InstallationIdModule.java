/*
 * Supplies the installation id by handing the installation-id preference to
 * InstallationIdGenerator, which returns the id from it.
 */
package com.squareup.settings;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.Provides;

@dagger.Module
public class InstallationIdModule {
  /** Key for {@link InstallationId}, the value unique to an app install. */
  private static final String INSTALLATION_ID = "installation-id";

  @Provides @InstallationId static String provideInstallationId(
      @DeviceSettings RxSharedPreferences prefs, InstallationIdGenerator generator) {
    Preference<String> preference = prefs.getString(INSTALLATION_ID);
    // Unscoped, so the generator is consulted again on every injection.
    return generator.getInstallationId(preference);
  }
}
