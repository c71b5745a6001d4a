/*
 * Settings reply that matches the request body but has no merchant id.
 */
package com.squareup.onlinestore.api.squaresync

data class DTCSettingsResponse(
  val chargeUsTaxes: Boolean,
  val flatShippingFee: Long,
  val locationId: String,
  val validations: DTCSettingsValidations
)
