package com.squareup.payment.transform

import androidx.annotation.VisibleForTesting
import com.squareup.checkout.Cart
import com.squareup.checkout.CartItem
import com.squareup.checkout.Discount
import com.squareup.payment.Order
import com.squareup.protos.client.Employee
import com.squareup.util.BigDecimals
import java.math.BigDecimal

/**
 * Finds the best applicable matching item for an item based coupon.
 *
 * The coupon should be greedily applied to an item we should start with the more expensive one.
 *
 * This utility fetches such best matching item and applies the discount to it
 * through the cart builder.
 */
class GreedyItemBasedCouponMatcher {
  companion object {
    @VisibleForTesting
    fun findBestMatchingItemOrNull(
      discount: Discount,
      cartItems: List<CartItem>
    ): IndexedValue<CartItem>? {
      // Indices are positions in cartItems. Items are skipped if the discount can't apply, the
      // quantity is zero or negative, or they already carry this discount. Ties on unit price keep
      // the earliest item. Returns null when nothing qualifies.
      return findBestMatch(discount, cartItems, skipItemsWithDiscount = true)
    }

    private fun findBestMatch(
      discount: Discount,
      cartItems: List<CartItem>,
      skipItemsWithDiscount: Boolean
    ): IndexedValue<CartItem>? =
      cartItems.asSequence().withIndex()
        .filter { discount.canBeAppliedToItem(it.value) }
        .filter { it.value.quantity.signum() > 0 }
        .filter { !skipItemsWithDiscount || !it.value.appliedDiscounts.containsKey(discount.id) }
        .maxBy { it.value.unitPriceWithModifiers().amount }

    @JvmStatic
    @JvmOverloads
    fun applyItemBasedCouponGreedily(
      discount: Discount,
      order: Order,
      cartBuilder: Cart.Builder,
      employee: Employee? = null
    ) {
      // Throws IllegalStateException for discounts that may cover several items.
      check(discount.canOnlyBeAppliedToOneItem()) { "Only discounts that apply only to one item may use this matcher" }
      // Remove applied discount from any items we might have previously applied to.
      order.cart.items.withIndex()
        .filter { it.value.appliedDiscounts.containsKey(discount.id) }
        .forEach { (index, _) ->
          cartBuilder.replaceItem(index) { builder ->
            builder.removeAppliedDiscount(discount.id()).removeDiscountAddEvents(discount.id())
          }
        }
      // Now we attempt to apply the discount again. We use the most expensive item.
      val maybeMatchingItem = findBestMatch(discount, order.cart.items, skipItemsWithDiscount = false)
      maybeMatchingItem?.let { indexedItem ->
        val quantity = indexedItem.value.quantity
        // A quantity above one, such as 3, is split so one unit gets the discount at the same
        // index. A quantity between zero and one, such as 0.5, gets no discount.
        if (BigDecimals.greaterThan(quantity, BigDecimal.ONE)) {
          order.splitItem(
              indexedItem.index,
              null,
              BigDecimal.ONE
          )
          cartBuilder.replaceItem(
              indexedItem.index
          ) { builder -> builder.addAppliedDiscount(discount).addDiscountAddEvent(discount, employee) }
        } else if (BigDecimals.equalsIgnoringScale(quantity, BigDecimal.ONE)) {
          cartBuilder.replaceItem(
              indexedItem.index
          ) { builder -> builder.addAppliedDiscount(discount).addDiscountAddEvent(discount, employee) }
        }
      }
    }
  }
}
