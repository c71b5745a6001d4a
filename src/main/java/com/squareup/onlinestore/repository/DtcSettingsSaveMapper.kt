/*
 * Turns the wrapped response of a DTC settings save into a DTCSettingsResult, so a save yields the
 * same result type, built the same way, as a load.
 */
package com.squareup.onlinestore.repository

import com.squareup.onlinestore.api.squaresync.DTCSettingsResponse
import com.squareup.onlinestore.repository.CheckoutLinksRepository.DTCSettingsResult
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.functions.Function

/**
 * Maps [SuccessOrFailure] from the DTC settings API to [DTCSettingsResult].
 */
object DtcSettingsSaveMapper :
  Function<SuccessOrFailure<DTCSettingsResponse>, DTCSettingsResult> {
  /**
   * On success, the saved settings are copied from four response fields, including
   * validations.hasValidAddress. Any ShowFailure maps to Error, which carries no cause.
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
