/*
 * LockScreenMonitor that never shows a lock screen and ignores the Mortar scope lifecycle.
 */
package com.squareup.permissions.ui

import com.squareup.container.ContainerTreeKey
import javax.inject.Inject
import shadow.mortar.MortarScope

/**
 * Does not support Employee Management.
 */
class NoLockScreenMonitor @Inject constructor(
) : LockScreenMonitor {
  override fun showLockScreen(): Boolean = false

  /**
   * Callers must check showLockScreen first, since both navigation and the key throw here.
   */
  override fun goToEmployeeLockScreen() {
    throw UnsupportedOperationException("Employee management not supported by this build.")
  }

  override val employeeLockScreenKey: ContainerTreeKey
    get() = throw UnsupportedOperationException("Employee management not supported by this build.")

  /**
   * Nothing to set up or release per scope.
   */
  override fun onEnterScope(scope: MortarScope) {
  }

  override fun onExitScope() {
  }
}
