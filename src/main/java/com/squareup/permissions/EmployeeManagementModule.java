/*
 * Wires the employee management layer for dependency injection. Each interface callers ask for is
 * bound to its concrete class: time tracking settings, employee management settings, the employee
 * store, employee management, the mode decider and passcode employee management. Three boolean
 * preferences are read from the logged-in settings store. RealTimeTrackingSettings,
 * RealEmployeeManagement and RealPasscodeEmployeeManagement are also added to the logged-in
 * scope's set of Scoped objects, so they take part in that scope as well as serving their
 * interface.
 */
package com.squareup.permissions;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.dagger.ForScope;
import com.squareup.dagger.LoggedInScope;
import com.squareup.settings.LoggedInSettings;
import com.squareup.settings.server.EmployeeManagementSettings;
import com.squareup.settings.server.RealEmployeeManagementSettings;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import shadow.mortar.Scoped;

@dagger.Module
public abstract class EmployeeManagementModule {

  /**
   * These preference keys are public so other code can name the same stored entries. Renaming one
   * makes the provider below read a different entry, and a value saved earlier then reads as
   * false.
   */
  public static final String PASSCODE_EMPLOYEE_MANAGEMENT_ENABLED = "passcode_employee_management_enabled";
  public static final String TIMECARD_ENABLED = "timecard_enabled";
  public static final String TRANSACTION_LOCK_MODE_ENABLED = "transaction_lock_mode_enabled";

  @Binds abstract TimeTrackingSettings bindTimeTrackingSettings(
      RealTimeTrackingSettings timeTrackingSettings);

  /**
   * This adds the class to the logged-in Scoped set on top of the TimeTrackingSettings binding
   * above; removing it drops the class from that scope's set.
   */
  @Binds @IntoSet @ForScope(LoggedInScope.class)
  abstract Scoped bindTimeTrackingSettingsAsScoped(RealTimeTrackingSettings timeTrackingSettings);

  @Binds abstract EmployeeManagementSettings bindEmployeeManagementSettings(
      RealEmployeeManagementSettings employeeManagementSettings);

  @Binds abstract EmployeesStore bindEmployeeStore(SqliteEmployeesStore sqliteEmployeesStore);

  @Binds abstract EmployeeManagement bindEmployeeManagement(
      RealEmployeeManagement realEmployeeManagement);

  @Binds @IntoSet @ForScope(LoggedInScope.class)
  abstract Scoped bindEmployeeManagementAsScoped(RealEmployeeManagement realEmployeeManagement);

  @Binds abstract EmployeeManagementModeDecider bindEmployeeManagementModeDecider(
      RealEmployeeManagementModeDecider decider);

  @Binds abstract PasscodeEmployeeManagement bindPasscodeEmployeeManagement(
      RealPasscodeEmployeeManagement realPasscodeEmployeeManagement);

  @Binds @IntoSet @ForScope(LoggedInScope.class)
  abstract Scoped bindPasscodeEmployeeManagementAsScoped(
      RealPasscodeEmployeeManagement realPasscodeEmployeeManagement);

  /**
   * Each provider returns a live Preference object rather than a snapshot of its value. When
   * nothing is stored under the key, it reads as false.
   */
  @Provides @EmployeeManagementSettings.PasscodeEmployeeManagementEnabled
  static Preference<Boolean> providePasscodeEmployeeManagementEnabledPreference(
      @LoggedInSettings RxSharedPreferences prefs) {
    return prefs.getBoolean(PASSCODE_EMPLOYEE_MANAGEMENT_ENABLED, false);
  }

  @Provides @EmployeeManagementSettings.TimecardEnabled
  static Preference<Boolean> provideTimecardEnabledPreference(
      @LoggedInSettings RxSharedPreferences prefs) {
    return prefs.getBoolean(TIMECARD_ENABLED, false);
  }

  @Provides @EmployeeManagementSettings.TransactionLockModeEnabled
  static Preference<Boolean> provideTransactionLockModeEnabledSetting(
      @LoggedInSettings RxSharedPreferences prefs) {
    return prefs.getBoolean(TRANSACTION_LOCK_MODE_ENABLED, false);
  }
}
