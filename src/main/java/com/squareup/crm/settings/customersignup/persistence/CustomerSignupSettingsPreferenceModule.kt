/*
 * Provides, in logged-in scope, a device-level shared-preferences entry that stores
 * CustomerSignupSettings as Gson JSON under PERSIST_SETTINGS_LOCALLY_NAME. It falls back to the
 * resource-built defaults.
 */
package com.squareup.crm.settings.customersignup.persistence

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings
import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings.Companion.PERSIST_SETTINGS_LOCALLY_NAME
import com.squareup.crm.settings.customersignup.models.CustomerSignupSettings.Companion.defaultSettings
import com.squareup.dagger.LoggedInScope
import com.squareup.settings.DeviceSettings
import com.squareup.settings.Preferences
import com.squareup.util.Res
import dagger.Module
import dagger.Provides
import shadow.com.google.gson.Gson
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(LoggedInScope::class)
object CustomerSignupSettingsPreferenceModule {

  /**
   * There is no scope annotation, so Dagger runs this method for each injection, and each run
   * builds a new Preference object and a new default settings value.
   */
  @Provides
  fun provideCustomerSignupSettingsPreference(
    gson: Gson,
    @DeviceSettings rxSharedPreferences: RxSharedPreferences,
    res: Res
  ): Preference<CustomerSignupSettings> {
    return Preferences.getGsonScalar(
      rxSharedPreferences,
      PERSIST_SETTINGS_LOCALLY_NAME, gson, defaultSettings(res)
    )
  }
}
