/*
 * Binds NoOpBuyerTerminalCheckout as the BuyerTerminalCheckout for the activity scope, so every
 * consumer injected there sees the disabled option.
 */
package com.squareup.buyerterminalcheckoutoption

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(ActivityScope::class)
abstract class NoOpBuyerTerminalCheckoutOptionModule {
  @Binds
  abstract fun bindBuyerTerminalCheckout(buyerTerminalCheckout: NoOpBuyerTerminalCheckout): BuyerTerminalCheckout
}
