/*
 * Provides the app-scoped device-wide SharedPreferences file global-preferences and one
 * RxSharedPreferences wrapping it, which the other device settings modules read through the
 * @DeviceSettings qualifier.
 */
package com.squareup.settings;

import android.app.Application;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;

import dagger.Provides;

@dagger.Module
public abstract class DeviceSharedPreferencesModule {
  @Provides @SingleIn(AppScope.class) @DeviceSettings
  static SharedPreferences provideDevicePreferences(Application application) {
    // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
    return application.getSharedPreferences("global-preferences", 0);
  }

  @Provides @SingleIn(AppScope.class) @DeviceSettings
  static RxSharedPreferences provideRxDevicePreferences2(
      @DeviceSettings SharedPreferences preferences) {
    return RxSharedPreferences.create(preferences);
  }
}
