/*
 * Predicate returning its input, so only true values pass a filter.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Predicate

internal object DisableItemIsTrue : Predicate<Boolean> {
  override fun test(it: Boolean): Boolean {
    return it
  }
}
