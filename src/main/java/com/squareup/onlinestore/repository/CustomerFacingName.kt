/*
 * Pulls the checkout title from a settings call result as a Maybe string.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.api.squaresync.SocSettingsResponse
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object CustomerFacingName : Function<SuccessOrFailure<SocSettingsResponse>, Maybe<String>> {
  override fun apply(it: SuccessOrFailure<SocSettingsResponse>): Maybe<String> =
      when (it) {
        is SuccessOrFailure.HandleSuccess -> {
          // A successful response with a null title yields an empty string rather than an empty
          // Maybe.
          Maybe.just(it.response.checkoutTitle ?: "")
        }
        is SuccessOrFailure.ShowFailure -> {
          // Failure completes without a value, so callers see no name instead of an error.
          Maybe.empty<String>()
        }
      }
}
