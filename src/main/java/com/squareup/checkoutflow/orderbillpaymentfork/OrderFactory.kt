/*
 * Declares how an Order is built from a user token and a bill's items and taxes.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.checkout.CartItem
import com.squareup.orders.model.Order
import com.squareup.payment.OrderAdjustment

interface OrderFactory {
  fun createOrder(
    userToken: String,
    billCartItems: List<CartItem>,
    billTaxes: List<OrderAdjustment>
  ): Order
}
