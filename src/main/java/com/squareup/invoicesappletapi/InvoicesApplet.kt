package com.squareup.invoicesappletapi

import com.squareup.applet.HistoryFactoryApplet
import com.squareup.ui.main.Home
import com.squareup.ui.main.PosContainer
import dagger.Lazy
import shadow.flow.History

/**
 * Invoices entry point that is also a Home, so it can serve as the home from which invoice
 * histories are built.
 */
abstract class InvoicesApplet(container: Lazy<PosContainer>) : HistoryFactoryApplet(container),
  Home {
  /**
   * Transitions from a history's home (presumably the history root), to a user-chosen
   * invoice's detail.
   */
  abstract fun createInvoiceHistoryToSingleInvoiceDetail(
    home: Home,
    currentHistory: History?
  ): History

  /**
   * Shows the full invoice detail when returning from a read-only invoice.
   */
  abstract fun showFullInvoiceDetailFromReadOnly()

  /**
   * Returns to the invoices applet after a successful invoice payment.
   */
  abstract fun returnAfterInvoicePayment()

  /**
   * Returns to the invoices applet after an invoice payment was canceled.
   */
  abstract fun returnAfterInvoicePaymentCanceled()

  override fun getIntentScreenExtra(): String? {
    return INTENT_SCREEN_EXTRA
  }

  companion object {
    /**
     * Every subclass reports this same value from getIntentScreenExtra, so changing it changes all
     * of them.
     */
    const val INTENT_SCREEN_EXTRA = "INVOICES"
  }
}
