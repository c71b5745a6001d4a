/*
 * Syncs the item for a token, emitting the token when the sync reports true and completing empty
 * when it reports false.
 */
package com.squareup.onlinestore.repository

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class CreateItemLinkSyncOrDisable(private val lookup: CreateItemLinkLookup) :
  Function<String, Maybe<String>> {
  override fun apply(merchantCatalogObjectToken: String): Maybe<String> {
    return lookup.repository.syncItemWithSquareSync(merchantCatalogObjectToken)
      .toMaybe()
      .filter(CreateItemLinkIsTrue)
      .map(CreateItemLinkConstant(merchantCatalogObjectToken))
      // If the sync fails, fall back to disabling e-commerce availability for the item.
      .onErrorResumeNext(object : Function<Throwable, Maybe<String>> {
        // Any error from the sync Single, the filter or the map lands here, and the disable call's
        // Maybe becomes the whole result.
        override fun apply(e: Throwable): Maybe<String> {
          return lookup.repository.disableEcomAvailable(merchantCatalogObjectToken)
        }
      })
  }
}
