/*
 * Replaces any Throwable with the single Error result, so a failed stream can emit a normal value
 * instead.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.repository.CheckoutLinksRepository.ItemizedLinksResult
import io.reactivex.functions.Function

/**
 * Maps any error to a [ItemizedLinksResult.Error].
 */
object ItemizedLinksErrorMapper : Function<Throwable, ItemizedLinksResult> {
  override fun apply(it: Throwable): ItemizedLinksResult.Error = ItemizedLinksResult.Error
}
