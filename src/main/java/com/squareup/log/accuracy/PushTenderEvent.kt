/*
 * Tags a tender payment accuracy event as a push payment, passing every constructor argument
 * unchanged to TenderPaymentAccuracyEvent.
 */
package com.squareup.log.accuracy

import com.squareup.analytics.RegisterPaymentAccuracyName
import com.squareup.eventstream.v1.EventStream
import com.squareup.payment.BillPayment
import com.squareup.payment.tender.BaseTender

/**
 * [TenderPaymentAccuracyEvent] that logs data about push payments.
 */
class PushTenderEvent(
  eventStreamName: EventStream.Name,
  paymentAccuracyName: RegisterPaymentAccuracyName,
  tender: BaseTender,
  billPayment: BillPayment
) : TenderPaymentAccuracyEvent(eventStreamName, paymentAccuracyName, tender, billPayment) {

  /**
   * The fixed string "push" is the only behavior this subclass adds to its base event.
   */
  override fun paymentType(): String = "push"
}
