/*
 * Implements CashDrawerTracker with no drawers: the list is empty, both counts are zero and both
 * availability checks return false.
 */
package com.squareup.cashdrawer

import javax.inject.Inject

class NoOpCashDrawerTracker @Inject constructor() : CashDrawerTracker {
  override val availableCashDrawers: List<CashDrawer> get() = emptyList()
  override val availablePrinterCashDrawerCount: Int get() = 0
  override val availableUsbCashDrawerCount: Int get() = 0

  override fun hasAvailableCashDrawers(): Boolean = false
  override fun mayHaveAvailableCashDrawers(): Boolean = false
  /**
   * Listeners are not stored, so they never receive connect, disconnect or opened events.
   */
  override fun addListener(listener: CashDrawerTracker.Listener) = Unit
  override fun removeListener(listener: CashDrawerTracker.Listener) = Unit
  override fun openAllCashDrawers() = Unit
}
