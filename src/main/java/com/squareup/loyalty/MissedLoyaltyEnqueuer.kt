package com.squareup.loyalty

import com.squareup.protos.client.IdPair
import com.squareup.protos.client.bills.Tender

/**
 * Enqueues a missed loyalty opportunity for a tender, together with the reason no stars were
 * earned.
 */
interface MissedLoyaltyEnqueuer {
  /**
   * Takes the tender's IdPair rather than the tender itself.
   */
  fun enqueueMissedLoyaltyOpportunity(
    reasonForNoStars: Tender.LoyaltyDetails.ReasonForNoStars,
    tenderIdPair: IdPair
  )
}
