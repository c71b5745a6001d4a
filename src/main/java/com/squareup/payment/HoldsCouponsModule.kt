/*
 * Binds TransactionDiscountAdapter wherever HoldsCoupons is injected, with no hand-written
 * provider.
 */
package com.squareup.payment

import com.squareup.checkout.HoldsCoupons
import dagger.Binds
import dagger.Module

@Module
abstract class HoldsCouponsModule {
    @Binds
    internal abstract fun bindHoldsCoupons(holdsCoupons: TransactionDiscountAdapter): HoldsCoupons
}
