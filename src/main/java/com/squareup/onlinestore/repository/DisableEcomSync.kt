/*
 * Passes a sync result through SyncTasks.explodeOnException() and returns Unit, dropping the
 * result's value and error.
 */
package com.squareup.onlinestore.repository

import com.squareup.shared.catalog.sync.SyncResult
import com.squareup.shared.catalog.sync.SyncTasks
import io.reactivex.functions.Function

internal object DisableEcomSync : Function<SyncResult<Void>, Unit> {
  override fun apply(syncResult: SyncResult<Void>) {
    SyncTasks.explodeOnException().call(syncResult)
  }
}
