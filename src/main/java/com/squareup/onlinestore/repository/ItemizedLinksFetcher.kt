/*
 * Links a sync outcome to a catalog query: it either runs an ItemizedLinksCatalogTask through the
 * repository's cogs or emits Error.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemizedLinksResult
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Queries Catalog for [ItemizedLinksResult].
 */
class ItemizedLinksFetcher(
  private val repository: RealCheckoutLinksRepository,
  val eligibleOnly: Boolean,
  val searchKeyword: String?
) : Function<Boolean, Single<out ItemizedLinksResult>> {
  override fun apply(syncSuccess: Boolean): Single<out ItemizedLinksResult> =
      if (syncSuccess) {
        // Passes itself so the task reads eligibleOnly and searchKeyword from this fetcher.
        repository.cogs.asSingle(ItemizedLinksCatalogTask(this))
      } else {
        // A failed sync skips the catalog query.
        Single.just(ItemizedLinksResult.Error)
      }
}
