/*
 * Queries the local catalog for ecom items, filtered by the fetcher's eligibility flag and search
 * keyword, and wraps the resulting cursor in a success result.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemizedLinksResult
import com.squareup.shared.catalog.Catalog
import com.squareup.shared.catalog.CatalogTask
import com.squareup.shared.catalog.synthetictables.LibraryTableReader

/**
 * Catalog query task for itemized links.
 */
internal class ItemizedLinksCatalogTask(
  val fetcher: ItemizedLinksFetcher
) : CatalogTask<ItemizedLinksResult> {
  override fun perform(local: Catalog.Local): ItemizedLinksResult.Success {
    // The first argument is the negation of eligibleOnly, so an eligibleOnly of true passes false.
    val cursor = local.getSyntheticTableReader(LibraryTableReader::class.java)
        .readAllEcomItems(
            !fetcher.eligibleOnly,
            fetcher.searchKeyword
        )
    // The cursor is not closed here, so the code that receives the result must close it.
    return ItemizedLinksResult.Success(cursor)
  }
}
