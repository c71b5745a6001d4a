/*
 * Ignores the Boolean and returns the token held by the enclosing CreateItemLinkSyncAndMap
 * instance.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Function

internal class CreateItemLinkMapToToken(private val outer: CreateItemLinkSyncAndMap) :
  Function<Boolean, String> {
  override fun apply(it: Boolean): String {
    return outer.merchantCatalogObjectToken
  }
}
