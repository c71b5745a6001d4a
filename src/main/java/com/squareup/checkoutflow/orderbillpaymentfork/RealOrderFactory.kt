/*
 * Builds an Order from bill cart items and bill taxes. The user token is used as the location id,
 * each cart item becomes one line item in the same order, and each tax becomes an order-scoped
 * tax. Amounts are converted to the v2 money type along the way.
 */
package com.squareup.checkoutflow.orderbillpaymentfork

import com.squareup.checkout.CartItem
import com.squareup.checkout.SubtotalType.INCLUSIVE_TAX
import com.squareup.checkout.SubtotalType.TAX
import com.squareup.money.v2.toMoneyV2
import com.squareup.orders.model.Order
import com.squareup.orders.model.Order.LineItem
import com.squareup.orders.model.Order.LineItem.Tax.Scope
import com.squareup.payment.OrderAdjustment
import com.squareup.protos.client.bills.Itemization.Configuration.BackingType.CUSTOM_AMOUNT
import javax.inject.Inject

class RealOrderFactory @Inject constructor() : OrderFactory {
  override fun createOrder(
    userToken: String,
    billCartItems: List<CartItem>,
    billTaxes: List<OrderAdjustment>
  ): Order {

    val orderBuilder = Order.Builder()
        .location_id(userToken)
        .line_items(createLineItemList(billCartItems))

    // Taxes are set only when some exist, so an empty list leaves the field unset on the order.
    if (billTaxes.isNotEmpty()) {
      orderBuilder.taxes(createTaxList(billTaxes))
    }

    return orderBuilder.build()
  }

  private fun createLineItemList(billCartItems: List<CartItem>): List<LineItem> {
    return billCartItems.map { createLineItem(it) }
  }

  private fun createLineItem(billCartItem: CartItem): LineItem {
    // The !! throws if a cart item has no unit price, so every item passed in must be priced.
    val unitPrice = billCartItem.unitPriceOrNull()!!
    val lineItem = LineItem.Builder()
    return when (billCartItem.backingType) {
      // Quantity is written with toPlainString, so the string never uses exponent form, and the
      // unit price becomes the base price.
      CUSTOM_AMOUNT -> lineItem
          .item_type(LineItem.ItemType.CUSTOM_AMOUNT)
          .quantity(billCartItem.quantity.toPlainString())
          .base_price_money(unitPrice.toMoneyV2())
          .build()
      else -> TODO("MPLAT-2858 Support additional cart item backing types")
    }
  }

  private fun createTaxList(billTaxes: List<OrderAdjustment>): List<LineItem.Tax> {
    return billTaxes.mapIndexed { index, billTax ->
      createTax(index, billTax)
    }
  }

  /**
   * The uid is the tax's position in the list, so the first tax gets "0" and the second gets "1".
   */
  private fun createTax(
    index: Int,
    billTax: OrderAdjustment
  ) = LineItem.Tax.Builder()
      .uid(index.toString())
      .applied_money(billTax.appliedMoney.toMoneyV2())
      .name(billTax.name)
      .percentage(billTax.decimalPercentage.toString())
      .scope(Scope.ORDER).apply {
        when (billTax.subtotalType) {
          INCLUSIVE_TAX -> type(LineItem.Tax.Type.INCLUSIVE)
          TAX -> type(LineItem.Tax.Type.ADDITIVE)
          else -> TODO("MPLAT-2858 Support additinal subtotalTypes, including discounts and swedish rounding")
        }
      }
      .build()
}
