/*
 * Shares one selected coupon discount through a relay that replays its latest value to each new
 * subscriber, starting from the empty NO_DISCOUNT.
 */
package com.squareup.ui.crm.coupon

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.api.items.Discount
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Scope

@AddCouponState.SharedScope
open class AddCouponState @Inject internal constructor() {
  private val discount = BehaviorRelay.createDefault<Discount>(NO_DISCOUNT)

  fun setDiscount(discount: Discount) {
    // Clearing goes through NO_DISCOUNT, so subscribers never receive null.
    checkNotNull(discount) { "Discount cannot be null. Set with NO_DISCOUNT instead." }
    this.discount.accept(discount)
  }

  fun discount(): Observable<Discount> {
    return discount
  }

  @Scope annotation class SharedScope

  companion object {
    @JvmField
    val NO_DISCOUNT: Discount = Discount.Builder().build()
  }
}
