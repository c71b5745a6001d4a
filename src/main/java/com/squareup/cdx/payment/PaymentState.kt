/*
 * A payment is either idle or in progress, holding the child workflow typed by PaymentStatus.
 */
package com.squareup.cdx.payment

import shadow.com.squareup.workflow.Workflow

sealed class PaymentState {
  object Idle : PaymentState()
  data class InPayment(val childWorkflow: Workflow<Unit, Unit, PaymentStatus>) : PaymentState()
}
