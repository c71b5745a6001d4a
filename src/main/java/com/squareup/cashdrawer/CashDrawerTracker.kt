package com.squareup.cashdrawer

/**
 * Tracks all connected cash drawers. Provides a way to open all cash drawers and notifies
 * listeners on connection and disconnection of cash drawers.
 *
 * The underlying implementation might not know whether or not a cash drawer is actually
 * connected but only that a configuration that might hold a cash drawer is present. If there
 * isn't any cash drawer configured it's certain that there isn't a drawer, but if there _is_ a
 * cash drawer configured then this is only likely since it might have been disconnected. In this
 * case clients should still use [addListener] to learn about actual connection.
 */
interface CashDrawerTracker {
  /**
   * False means no drawer is configured, so none can be present. True only means a drawer is
   * likely, since a configured drawer may have been disconnected.
   */
  fun mayHaveAvailableCashDrawers(): Boolean

  fun hasAvailableCashDrawers(): Boolean

  val availableCashDrawers: List<CashDrawer>

  /**
   * @return the number of available printer cash drawers.
   */
  val availablePrinterCashDrawerCount: Int

  /**
   * @return the number of available usb cash drawers.
   */
  val availableUsbCashDrawerCount: Int

  /**
   * Opens all connected cash drawers.
   */
  fun openAllCashDrawers()

  /**
   * Add a [Listener] to receive cash drawer events.
   */
  fun addListener(listener: Listener)

  /**
   * Stops the events that addListener started for this listener.
   */
  fun removeListener(listener: Listener)

  /**
   * The disconnect reason may be null.
   */
  interface Listener {

    /**
     * Called when a cash drawer is connected.
     */
    fun cashDrawerConnected(cashDrawer: CashDrawer)

    /**
     * Called when a cash drawer is disconnected.
     */
    fun cashDrawerDisconnected(
      cashDrawer: CashDrawer,
      disconnectReason: CashDrawer.DisconnectReason?
    )

    /**
     * Called when all cash drawers are opened.
     */
    fun cashDrawersOpened()
  }
}
