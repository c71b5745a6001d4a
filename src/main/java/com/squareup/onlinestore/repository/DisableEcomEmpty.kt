/*
 * Ignores its Unit input and returns a Maybe that completes with no value.
 */
package com.squareup.onlinestore.repository

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object DisableEcomEmpty : Function<Unit, Maybe<String>> {
  override fun apply(it: Unit): Maybe<String> {
    return Maybe.empty()
  }
}
