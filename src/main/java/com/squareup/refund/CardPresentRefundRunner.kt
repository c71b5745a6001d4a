/*
 * Supplies a stream of card-present refund screen data and a call that dismisses that screen.
 */
package com.squareup.refund

import io.reactivex.Observable

interface CardPresentRefundRunner {
  fun cardPresentScreenData(): Observable<CardPresentRefundScreenData>

  fun cancelCardPresenceScreen()
}
