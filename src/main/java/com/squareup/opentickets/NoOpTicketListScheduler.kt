/*
 * Stands in where no ticket-list scheduler is wanted: each scope, sync and callback call returns
 * at once, so registered listeners never run.
 */
package com.squareup.opentickets

import com.squareup.ui.ticket.TicketsListSchedulerListener
import shadow.mortar.MortarScope

object NoOpTicketListScheduler : TicketsListScheduler {
  override fun onEnterScope(scope: MortarScope?) {}
  override fun onExitScope() {}

  override fun stopSyncing(ticketLoaderId: String) {}
  override fun stopAllSyncing() {}

  override fun addCallback(
    ticketLoaderId: String,
    listener: TicketsListSchedulerListener
  ) {
  }

  override fun syncOnce() {}
  override fun startPeriodicSync() {}
}
