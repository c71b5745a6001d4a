/*
 * Body posted by saveSocSettings to set a merchant's checkout title.
 */
package com.squareup.onlinestore.api.squaresync

data class SocSettingsReqBody(
  val squareMerchantId: String,
  val checkoutTitle: String
)
