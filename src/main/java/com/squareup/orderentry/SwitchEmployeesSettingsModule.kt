/*
 * Supplies two logged-in settings for switching employees as reactive preferences: a set of
 * strings recorded as seen, and whether the tooltip is enabled. Both read from the logged-in
 * RxSharedPreferences, so their values sit in that store under fixed keys.
 */
package com.squareup.orderentry

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.settings.LoggedInSettings
import com.squareup.settings.StringSetPreferenceAdapter
import dagger.Module
import dagger.Provides
import javax.inject.Qualifier
import kotlin.jvm.JvmStatic

@Module
object SwitchEmployeesSettingsModule {

  /**
   * Tags the Set<String> preference binding so injection sites can ask for this set in particular.
   */
  @Qualifier
  annotation class SwitchEmployeesSeen

  @Provides @SwitchEmployeesSeen @SingleIn(LoggedInScope::class) @JvmStatic
  fun provideSwitchEmployeesSetting(
    @LoggedInSettings preferences: RxSharedPreferences,
    adapter: StringSetPreferenceAdapter
  ): Preference<Set<String>> {
    // The injected adapter converts the stored value, and the default is an empty set. Scoping
    // keeps a single Preference for the logged-in scope.
    return preferences.getObject(SWITCH_EMPLOYEES_SEEN, emptySet(), adapter)
  }

  @Provides @JvmStatic
  fun provideSwitchEmployeesTooltipStatus(
    @LoggedInSettings preferences: RxSharedPreferences
  ): Preference<SwitchEmployeesTooltipEnabled> {
    // This binding is unscoped, so each injection gets a new Preference object. All of them read
    // the same key and return ENABLED when nothing is stored.
    return preferences.getEnum(
        SWITCH_EMPLOYEES_TOOL_TIP_STATUS,
        SwitchEmployeesTooltipEnabled.ENABLED,
        SwitchEmployeesTooltipEnabled::class.java
    )
  }

  private const val SWITCH_EMPLOYEES_SEEN = "switch-employees-seen"
  private const val SWITCH_EMPLOYEES_TOOL_TIP_STATUS = "switch-employees-tooltip-status"
}
