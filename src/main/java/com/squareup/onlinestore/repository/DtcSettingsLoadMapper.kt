/*
 * Turns the wrapped response of a DTC settings load into a DTCSettingsResult, as an RxJava
 * Function usable in a map step.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.api.squaresync.DTCSettingsResponse
import com.squareup.onlinestore.repository.CheckoutLinksRepository.DTCSettingsResult
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.functions.Function

/**
 * Maps [SuccessOrFailure] from the DTC settings API to [DTCSettingsResult].
 */
object DtcSettingsLoadMapper :
  Function<SuccessOrFailure<DTCSettingsResponse>, DTCSettingsResult> {
  /**
   * On success, four response fields are copied, with hasValidAddress read from the nested
   * validations object. Any failure becomes the single Error value, so its details are dropped.
   */
  override fun apply(
    it: SuccessOrFailure<DTCSettingsResponse>
  ): DTCSettingsResult = when (it) {
    is SuccessOrFailure.HandleSuccess -> DTCSettingsResult.Success(
        it.response.chargeUsTaxes,
        it.response.flatShippingFee,
        it.response.locationId,
        it.response.validations.hasValidAddress
    )
    is SuccessOrFailure.ShowFailure -> DTCSettingsResult.Error
  }
}
