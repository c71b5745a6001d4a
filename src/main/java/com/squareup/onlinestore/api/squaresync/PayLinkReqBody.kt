/*
 * Request body sent when creating or updating a pay link.
 */
package com.squareup.onlinestore.api.squaresync

data class PayLinkReqBody(
  val name: String?,
  val amountCurrency: String,
  val amountMoney: Long?,
  val enabled: Boolean,
  val squareMerchantId: String,
  val hasBuyerControlledPrice: Boolean,
  val linkType: PayLinkType,
  val hasGeneratedName: Boolean
) {
  init {
    // A link with a generated name must carry a null name; otherwise check throws
    // IllegalStateException.
    check(!(hasGeneratedName && name != null)) {
      "invalid state: name is not null while hasGeneratedName is true"
    }
  }
}
