/*
 * Reply with separate flags for merchant existence and merchant eligibility.
 */
package com.squareup.onlinestore.api.squaresync

data class MerchantExistsResponse(
  val exists: Boolean,
  val eligible: Boolean
)
