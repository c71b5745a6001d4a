/*
 * Maps a Boolean to the token given at construction, ignoring the Boolean's value entirely.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Function

internal class CreateItemLinkConstant(private val merchantCatalogObjectToken: String) :
  Function<Boolean, String> {
  override fun apply(it: Boolean): String {
    return merchantCatalogObjectToken
  }
}
