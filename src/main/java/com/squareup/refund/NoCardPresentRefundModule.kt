/*
 * Dagger module that binds NoCardPresentRefundFactory wherever a CardPresentRefundFactory is
 * injected.
 */
package com.squareup.refund

import dagger.Binds
import dagger.Module

@Module
abstract class NoCardPresentRefundModule {
  @Binds abstract fun bindNoCardPresentRefundFactory(factory: NoCardPresentRefundFactory): CardPresentRefundFactory
}
