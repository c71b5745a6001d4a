package com.squareup.cdx.payment

import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.PaymentReadiness

/** Combined payment readiness together with the card readers it was derived from. */
data class ReaderPaymentReadinessState(
  val combinedPaymentReadinessState: PaymentReadiness,
  val cardreaders: Collection<Cardreader>
)
