/*
 * Callbacks and stop calls are keyed by ticket loader id, while syncs run once or periodically and
 * can all be stopped together.
 */
package com.squareup.opentickets

import com.squareup.ui.ticket.TicketsListSchedulerListener
import shadow.mortar.Scoped

/**
 * Actively polling the TicketsListLoader.
 */
interface TicketsListScheduler : Scoped {
  fun addCallback(
    ticketLoaderId: String,
    listener: TicketsListSchedulerListener
  )

  fun stopSyncing(ticketLoaderId: String)
  fun stopAllSyncing()
  fun syncOnce()

  fun startPeriodicSync()
}
