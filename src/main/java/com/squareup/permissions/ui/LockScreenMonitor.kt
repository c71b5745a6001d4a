/*
 * Reports whether to show a lock screen and navigates to the employee one.
 */
package com.squareup.permissions.ui

import com.squareup.container.ContainerTreeKey
import shadow.mortar.Scoped

interface LockScreenMonitor : Scoped {
  fun showLockScreen(): Boolean
  fun goToEmployeeLockScreen()
  val employeeLockScreenKey: ContainerTreeKey
}
