/*
 * Reads a catalog item by id from the local catalog and yields its merchant catalog object token.
 */
package com.squareup.onlinestore.repository

import com.squareup.shared.catalog.Catalog
import com.squareup.shared.catalog.CatalogTask
import com.squareup.shared.catalog.models.CatalogItem

internal class CreateItemLinkFindToken(private val itemId: String) : CatalogTask<String> {
  override fun perform(local: Catalog.Local): String {
    // A missing item or null token gives an empty string instead of null.
    return local.findByIdOrNull(CatalogItem::class.java, itemId)?.merchantCatalogObjectToken
      ?: ""
  }
}
