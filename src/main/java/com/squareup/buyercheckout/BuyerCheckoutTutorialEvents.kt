package com.squareup.buyercheckout

/**
 * Each value is the literal event text, so editing it changes the event.
 */
object BuyerCheckoutTutorialEvents {
  /**
   * When the buyer cart screen is shown
   */
  const val BUYER_CART_SHOWN = "Shown BuyerCartScreen"

  /**
   * When the payment prompt screen is shown
   */
  const val BUYER_PAYMENT_PROMPT_SHOWN = "Shown PaymentPromptScreen"
}
