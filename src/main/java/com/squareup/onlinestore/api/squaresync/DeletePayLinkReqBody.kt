/*
 * Identifies which pay link to delete, and for which merchant.
 */
package com.squareup.onlinestore.api.squaresync

data class DeletePayLinkReqBody(
  val id: String,
  val squareMerchantId: String
)
