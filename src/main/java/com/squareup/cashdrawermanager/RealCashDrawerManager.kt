/*
 * Adapts CashDrawerTracker to CashDrawerManager and passes open requests straight through.
 */
package com.squareup.cashdrawermanager

import com.squareup.cashdrawer.CashDrawerTracker
import javax.inject.Inject

internal class RealCashDrawerManager @Inject constructor(
  private val cashDrawerTracker: CashDrawerTracker
) : CashDrawerManager {

  /**
   * Computed once at construction from mayHaveAvailableCashDrawers, not on each read.
   */
  override val isCashDrawerConnected: Boolean = cashDrawerTracker.mayHaveAvailableCashDrawers()

  override fun openAllCashDrawers() {
    cashDrawerTracker.openAllCashDrawers()
  }
}
