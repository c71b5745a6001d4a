/*
 * Dagger binding that supplies RealCardPresentRefundViewFactory wherever
 * CardPresentRefundViewFactory is injected.
 */
package com.squareup.refund

import dagger.Binds
import dagger.Module

@Module
abstract class RealCardPresentRefundViewFactoryModule {
  @Binds
  abstract fun provideCardPresentRefundViewFactory(
    viewFactory: RealCardPresentRefundViewFactory
  ): CardPresentRefundViewFactory
}
