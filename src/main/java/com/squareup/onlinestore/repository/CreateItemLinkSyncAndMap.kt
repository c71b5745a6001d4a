/*
 * Syncs the item for the stored token and emits that same token only when the sync reports true;
 * false completes empty.
 */
package com.squareup.onlinestore.repository

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class CreateItemLinkSyncAndMap(
  val repository: RealCheckoutLinksRepository,
  val merchantCatalogObjectToken: String
) : Function<Boolean, Maybe<String>> {
  /**
   * The incoming Boolean is unused; only the stored token matters.
   */
  override fun apply(it: Boolean): Maybe<String> {
    return repository.syncItemWithSquareSync(merchantCatalogObjectToken)
      .toMaybe()
      .filter(CreateItemLinkIsTrueThird)
      .map(CreateItemLinkMapToToken(this))
  }
}
