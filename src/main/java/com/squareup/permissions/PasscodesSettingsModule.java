/*
 * Binds PasscodesSettings to RealPasscodesSettings and also registers that class in the logged-in
 * scope's Scoped set. It provides the two passcode requirement preferences from the logged-in
 * settings store.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.dagger.ForScope;
import com.squareup.dagger.LoggedInScope;
import com.squareup.settings.LoggedInSettings;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import shadow.mortar.Scoped;

@dagger.Module
public abstract class PasscodesSettingsModule {
  /**
   * Changing either key makes its provider read a different entry, so saved choices fall back to
   * the defaults in PasscodesSettings.
   */
  private static final String BACKING_OUT_SALE = "require_passcode_when_backing_out_of_sale";
  private static final String AFTER_LOG_OUT = "require_passcode_after_log_out";

  @Binds abstract PasscodesSettings bindPasscodesSettings(RealPasscodesSettings impl);

  @Binds @IntoSet @ForScope(LoggedInScope.class)
  abstract Scoped bindPasscodesSettingsAsScoped(RealPasscodesSettings impl);

  /**
   * These defaults come from PasscodesSettings constants rather than a literal, so changing a
   * constant there changes how an unset preference reads.
   */
  @Provides @PasscodesSettings.BackingOutOfSaleSetting
  static Preference<Boolean> provideBackingOutOfSaleSetting(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(BACKING_OUT_SALE, PasscodesSettings.BACKING_OUT_OF_SALE_DEFAULT);
  }

  @Provides @PasscodesSettings.AfterLogOutSetting
  static Preference<Boolean> provideAfterLogOutSetting(
      @LoggedInSettings RxSharedPreferences preferences) {
    return preferences.getBoolean(AFTER_LOG_OUT, PasscodesSettings.AFTER_LOG_OUT_DEFAULT);
  }
}
