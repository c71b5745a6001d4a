/*
 * Contract for checking checkout amounts against minimum and maximum values, and checking names
 * against separate checkout-link and customer-facing length limits.
 */
package com.squareup.onlinestore.limits

import com.squareup.protos.common.Money

interface OnlineStoreLimits {
  fun isAmountValid(amount: Money?): Boolean
  fun nameExceedsCharCountLimitForCheckoutLink(name: CharSequence): Boolean
  fun customerFacingNameExceedsCharCountLimit(name: CharSequence): Boolean
  val minAmount: Money
  val maxAmount: Money
  val maxCharCountLimitForCheckoutLinkName: Int
  val maxCharCountLimitForCustomerFacingName: Int
}
