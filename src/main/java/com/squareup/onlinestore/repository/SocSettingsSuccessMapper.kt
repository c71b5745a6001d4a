package com.squareup.onlinestore.repository

import com.squareup.onlinestore.api.squaresync.SocSettingsResponse
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.functions.Function

/**
 * Maps [SuccessOrFailure] from the SOC settings API to Boolean.
 * Returns true if the response was successful, else false.
 */
object SocSettingsSuccessMapper :
  Function<SuccessOrFailure<SocSettingsResponse>, Boolean> {
  /**
   * Only the outcome matters here; the response body is ignored, and any failure gives false.
   */
  override fun apply(
    it: SuccessOrFailure<SocSettingsResponse>
  ): Boolean = it is SuccessOrFailure.HandleSuccess
}
