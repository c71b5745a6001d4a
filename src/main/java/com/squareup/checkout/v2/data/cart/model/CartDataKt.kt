package com.squareup.checkout.v2.data.cart.model

private const val FRACTIONAL_ITEM_QUANTITY_CONTRIBUTION = 1

// A fractional quantity counts as a single item.
fun CartData.sumOfQuantities(): Int {
  // Example: quantities 3 and 1.5 give 4; an empty cart gives 0.
  return items.map {
    when (val quantity = it.quantity) {
      is Quantity.IntegerQuantity -> quantity.quantity
      is Quantity.FractionalQuantity -> FRACTIONAL_ITEM_QUANTITY_CONTRIBUTION
    }
  }.sum()
}
