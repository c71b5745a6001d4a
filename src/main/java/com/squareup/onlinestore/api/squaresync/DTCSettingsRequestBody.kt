/*
 * Request payload for a merchant's per-location tax, flat-shipping and validation settings.
 */
package com.squareup.onlinestore.api.squaresync

data class DTCSettingsRequestBody(
  val chargeUsTaxes: Boolean,
  val flatShippingFee: Long,
  val locationId: String,
  val validations: DTCSettingsValidations,
  val squareMerchantId: String
)
