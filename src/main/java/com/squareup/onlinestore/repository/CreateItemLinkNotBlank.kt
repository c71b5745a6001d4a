/*
 * Passes only strings with a non-whitespace character; empty and all-whitespace strings fail.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Predicate

internal object CreateItemLinkNotBlank : Predicate<String> {
  override fun test(it: String): Boolean {
    return it.isNotBlank()
  }
}
