package com.squareup.buyerterminalcheckout

import com.squareup.protos.client.bills.Cart

/**
 * Properties of the [BuyerTerminalCheckoutWorkflow]
 *
 * @param [cart] The cart being checked out
 * @param [deviceId] The device id of the buyer terminal
 */
data class BuyerTerminalCheckoutProps(
 val cart: Cart,
 val deviceId: String
)
