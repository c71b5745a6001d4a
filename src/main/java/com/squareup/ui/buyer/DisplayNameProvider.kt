package com.squareup.ui.buyer

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.payment.Transaction
import com.squareup.print.PrinterStations
import javax.inject.Inject
import kotlin.jvm.JvmOverloads

/** Provides the display name of the current cart. */
@SingleIn(ActivityScope::class)
class DisplayNameProvider @Inject constructor(
  private val transaction: Transaction,
  private val printerStations: PrinterStations
) {

  /**
   * Return the current cart display name, a user defined name, for the user to
   * differentiate between carts quickly in a glance. If there is no user
   * defined name return the default order name.
   */
  @JvmOverloads
  fun getDisplayNameText(): String = transaction.displayName ?: transaction.defaultOrderName

  /**
   * Return true if kitchen printing is enabled and the cart either can no
   * longer be named or has a ticket.
   */
  fun shouldShowDisplayName(): Boolean {
    val hasKitchenPrintRouting = printerStations.hasEnabledKitchenPrintingStations()
    // A cart that can no longer be named counts here even without a ticket.
    val transactionHasTicket = !transaction.canStillNameCart() || transaction.hasTicket()
    // Both are required, so without enabled kitchen printing stations the name is never shown.
    return hasKitchenPrintRouting && transactionHasTicket
  }
}
