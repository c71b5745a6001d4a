/*
 * Dagger module that satisfies LockScreenMonitor requests with the RealLockScreenMonitor
 * implementation.
 */
package com.squareup.permissions.ui

import dagger.Binds
import dagger.Module

@Module
abstract class LockScreenMonitorModule {
  @Binds abstract fun bindLockScreenMonitor(
    lockScreenMonitor: RealLockScreenMonitor
  ): LockScreenMonitor
}
