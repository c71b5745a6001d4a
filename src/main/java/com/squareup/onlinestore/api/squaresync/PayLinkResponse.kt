/*
 * One pay link as returned by the create, update and list calls, with a non-null name.
 */
package com.squareup.onlinestore.api.squaresync

data class PayLinkResponse(
  val id: String,
  val name: String,
  val amountCurrency: String,
  val amountMoney: Long?,
  val hasBuyerControlledPrice: Boolean,
  val enabled: Boolean,
  val linkType: PayLinkType,
  val hasGeneratedName: Boolean
)
