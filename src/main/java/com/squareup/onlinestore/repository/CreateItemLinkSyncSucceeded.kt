/*
 * Converts a sync result into a Boolean success flag.
 */
package com.squareup.onlinestore.repository

import com.squareup.shared.catalog.sync.SyncResult
import com.squareup.shared.catalog.sync.SyncTasks
import io.reactivex.functions.Function

internal object CreateItemLinkSyncSucceeded : Function<SyncResult<Void>, Boolean> {
  override fun apply(syncResult: SyncResult<Void>): Boolean {
    // The exception hook runs on the result before the error check.
    SyncTasks.explodeOnException().call(syncResult)
    // True only when the result carries no error.
    return syncResult.error == null
  }
}
