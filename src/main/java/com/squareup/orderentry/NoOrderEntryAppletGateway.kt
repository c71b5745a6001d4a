/*
 * Answers for builds without the Order Entry applet by reporting the applet and favorites editor
 * absent and giving a selection stream that never emits.
 */
package com.squareup.orderentry

import com.squareup.ui.main.HistoryFactory
import io.reactivex.Observable
import shadow.flow.History

object NoOrderEntryAppletGateway : OrderEntryAppletGateway {
  override fun hasOrderEntryApplet(): Boolean {
    return false
  }

  override fun isSelected(): Observable<Boolean> {
    return Observable.never()
  }

  override fun selectApplet() {
    // no-op
  }

  override fun activateApplet() {
    appletNotAvailable()
  }

  override fun hasFavoritesEditor(): Boolean {
    return false
  }

  override fun historyFactoryForMode(mode: OrderEntryMode): HistoryFactory {
    appletNotAvailable()
  }

  override fun historyForFavoritesEditor(currentHistory: History?): History {
    appletNotAvailable()
  }

  /**
   * Because it returns Nothing, the history methods compile with no return value. Any call to
   * activateApplet or to either history method throws UnsupportedOperationException.
   */
  private fun appletNotAvailable(): Nothing =
      throw UnsupportedOperationException("Order Entry Applet is unavailable")
}
