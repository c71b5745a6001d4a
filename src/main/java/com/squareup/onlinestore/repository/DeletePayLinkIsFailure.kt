/*
 * Maps any error to false, turning a failed delete into a value.
 */
package com.squareup.onlinestore.repository

import io.reactivex.functions.Function

internal object DeletePayLinkIsFailure : Function<Throwable, Boolean> {
  override fun apply(it: Throwable): Boolean {
    return false
  }
}
