/*
 * Dagger module binding LockScreenMonitor to NoLockScreenMonitor, for builds without lock screens.
 */
package com.squareup.permissions.ui

import dagger.Binds
import dagger.Module

@Module abstract class NoLockScreenMonitorModule {
  @Binds
  abstract fun bindLockScreenMonitor(lockScreenMonitor: NoLockScreenMonitor): LockScreenMonitor
}
