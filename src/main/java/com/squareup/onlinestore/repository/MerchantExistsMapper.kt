/*
 * Reduces the response to a token request into a Maybe that holds the identity token, for checking
 * whether a merchant exists.
 */
package com.squareup.onlinestore.repository

import com.squareup.protos.multipass.service.CreateIdentityTokenFromSessionResponse
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Maybe
import io.reactivex.functions.Function

/**
 * Maps [SuccessOrFailure] for merchant existence check to Maybe<String>.
 */
object MerchantExistsMapper
  : Function<SuccessOrFailure<CreateIdentityTokenFromSessionResponse>, Maybe<String>> {
  // Success emits id_token. Every other case, including failure, completes empty, so downstream
  // code sees absence rather than an error.
  override fun apply(
    it: SuccessOrFailure<CreateIdentityTokenFromSessionResponse>
  ): Maybe<String> = when (it) {
    is SuccessOrFailure.HandleSuccess -> Maybe.just(it.response.id_token)
    else -> Maybe.empty()
  }
}
