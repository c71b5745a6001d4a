package com.squareup.onlinestore.repository

import com.squareup.shared.catalog.sync.SyncResult
import com.squareup.shared.catalog.sync.SyncTasks
import io.reactivex.functions.Function

/**
 * Maps a SyncResult to a boolean that is true when the sync had no error.
 */
object SyncResultSuccessMapper : Function<SyncResult<Void>, Boolean> {
  override fun apply(it: SyncResult<Void>): Boolean {
    SyncTasks.explodeOnException().call(it)
    // This runs after the explode check; only a result whose error is null counts as success.
    return it.error == null
  }
}
