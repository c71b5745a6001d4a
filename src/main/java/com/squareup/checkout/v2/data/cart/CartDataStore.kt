/*
 * Scoped store that streams cart data and can clear the sale.
 */
package com.squareup.checkout.v2.data.cart

import com.squareup.checkout.v2.data.cart.model.CartData
import io.reactivex.Observable
import shadow.mortar.Scoped

interface CartDataStore : Scoped {
  val cartData: Observable<CartData>

  fun clearSale()
}
