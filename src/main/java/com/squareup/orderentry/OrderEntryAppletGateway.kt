package com.squareup.orderentry

import com.squareup.ui.main.HistoryFactory
import io.reactivex.Observable
import shadow.flow.History

/**
 * Interface to the Order Entry applet.
 *
 * Should not be used in apps that do not include the Order Entry applet.
 */
interface OrderEntryAppletGateway {
  /**
   * Check this before activateApplet or the history methods, which throw in
   * NoOrderEntryAppletGateway.
   */
  fun hasOrderEntryApplet(): Boolean

  /**
   * Emits true when Order Entry is selected as the main activity, otherwise
   * false.
   */
  fun isSelected(): Observable<Boolean>

  fun selectApplet()

  fun activateApplet()

  fun hasFavoritesEditor(): Boolean
  fun historyFactoryForMode(mode: OrderEntryMode): HistoryFactory
  fun historyForFavoritesEditor(currentHistory: History?): History

  companion object {
    const val INTENT_SCREEN_EXTRA: String = "REGISTER"
  }
}
