/*
 * Creates a workflow typed Unit, Unit, PaymentStatus from one interaction and a reader readiness
 * stream.
 */
package com.squareup.cdx.payment

import io.reactivex.Observable
import shadow.com.squareup.workflow.Workflow

interface PaymentChildWorkflowFactory {
  fun create(
    interaction: RealPaymentInteraction,
    cardreaders: Observable<ReaderPaymentReadinessState>
  ): Workflow<Unit, Unit, PaymentStatus>
}
