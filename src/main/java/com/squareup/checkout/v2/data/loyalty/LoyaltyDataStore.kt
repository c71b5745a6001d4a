/*
 * Publishes loyalty status as an Observable and receives Mortar scope enter and exit callbacks.
 */
package com.squareup.checkout.v2.data.loyalty

import com.squareup.checkout.v2.data.loyalty.model.LoyaltyData
import io.reactivex.Observable
import shadow.mortar.Scoped

interface LoyaltyDataStore : Scoped {
  val loyaltyData: Observable<LoyaltyData>
}
