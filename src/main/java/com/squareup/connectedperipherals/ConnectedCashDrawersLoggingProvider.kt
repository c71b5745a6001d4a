/*
 * Lists each cash drawer the tracker reports as a peripheral record of the cash drawer device
 * type, connected over USB.
 */
package com.squareup.connectedperipherals

import com.squareup.cashdrawer.CashDrawerTracker
import javax.inject.Inject

class ConnectedCashDrawersLoggingProvider @Inject constructor(
  val cashDrawerTracker: CashDrawerTracker
) : ConnectedPeripheralsLoggingProvider {
  /**
   * Computed on each read, so it reflects the tracker at call time.
   */
  override val connectedPeripherals: List<ConnectedPeripheralData>
    get() = cashDrawerTracker.getAvailableCashDrawers().map { cashDrawerData ->
      ConnectedPeripheralData(
          deviceType = DeviceType.CashDrawer.name,
          deviceName = cashDrawerData.name,
          connectedPeripheralType = ConnectedPeripheralType.USB
      )
    }
}
