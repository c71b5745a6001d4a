/*
 * Converts the wrapped merchant sync-status response into a MerchantInfoResult and keeps the whole
 * response object on success.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.api.squaresync.MerchantSquareSyncStatusResponse
import com.squareup.onlinestore.repository.CheckoutLinksRepository.MerchantInfoResult
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.functions.Function

/**
 * Maps [SuccessOrFailure] from the merchant status request to [MerchantInfoResult].
 */
object MerchantInfoMapper :
  Function<SuccessOrFailure<MerchantSquareSyncStatusResponse>, MerchantInfoResult> {
  /**
   * Every ShowFailure becomes NetworkError whatever its cause, so callers cannot tell kinds of
   * failure apart from this result.
   */
  override fun apply(
    it: SuccessOrFailure<MerchantSquareSyncStatusResponse>
  ): MerchantInfoResult = when (it) {
    is SuccessOrFailure.HandleSuccess -> MerchantInfoResult.Success(it.response)
    is SuccessOrFailure.ShowFailure -> MerchantInfoResult.NetworkError
  }
}
