/*
 * Predicate that passes a Boolean through unchanged, so only true values survive.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Predicate

internal object CreateItemLinkIsTrue : Predicate<Boolean> {
  override fun test(it: Boolean): Boolean {
    return it
  }
}
