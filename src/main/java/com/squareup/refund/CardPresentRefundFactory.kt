package com.squareup.refund

import shadow.mortar.MortarScope

/**
 * A factory for a scope-local [CardPresentRefund] service instance.
 */
interface CardPresentRefundFactory {
  /**
   * Builds the CardPresentRefund service local to the given Mortar scope.
   */
  fun cardPresentRefund(scope: MortarScope): CardPresentRefund
}
