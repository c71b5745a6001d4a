/*
 * Pairs a swiped card with flags for which tracks held data.
 */
package com.squareup.cdx.payment

import shadow.com.squareup.Card

data class CardSwipeData(
  val card: Card,
  val hasTrack1Data: Boolean,
  val hasTrack2Data: Boolean
)
