/*
 * Predicate returning its input, so a filter keeps only true values.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Predicate

internal object CreateItemLinkIsTrueThird : Predicate<Boolean> {
  override fun test(it: Boolean): Boolean {
    return it
  }
}
