/*
 * Turns a sync result into a Maybe of the item id given at construction.
 */
package com.squareup.onlinestore.repository

import com.squareup.shared.catalog.sync.SyncResult
import com.squareup.shared.catalog.sync.SyncTasks
import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class CreateItemLinkSyncToItemId(private val itemId: String) :
  Function<SyncResult<Void>, Maybe<String>> {

  override fun apply(syncResult: SyncResult<Void>): Maybe<String> {
    SyncTasks.explodeOnException().call(syncResult)
    // No error emits the id; any error completes empty, so later steps are skipped rather than
    // failed.
    return if (syncResult.error == null) {
      Maybe.just(itemId)
    } else {
      Maybe.empty()
    }
  }
}
