/*
 * Request payload whose only content is the merchant id to enable.
 */
package com.squareup.onlinestore.api.squaresync

data class EnableEcomAvailableRequestBody(
  val squareMerchantId: String
)
