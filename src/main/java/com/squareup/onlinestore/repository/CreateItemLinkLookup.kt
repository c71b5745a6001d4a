/*
 * Turns an item id into a Maybe of its catalog token after syncing the item.
 */
package com.squareup.onlinestore.repository

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class CreateItemLinkLookup(val repository: RealCheckoutLinksRepository) :
  Function<String, Maybe<String>> {
  override fun apply(itemId: String): Maybe<String> {
    // A blank token completes the Maybe empty before any sync runs; otherwise the token goes to
    // sync-or-disable.
    return repository.cogs.asSingle(CreateItemLinkFindToken(itemId))
      .toMaybe()
      .filter(CreateItemLinkNotBlank)
      .flatMap(CreateItemLinkSyncOrDisable(this))
  }
}
