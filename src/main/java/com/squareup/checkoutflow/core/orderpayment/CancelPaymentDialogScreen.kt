/*
 * Carries two no-argument callbacks, keepPayment and dropPayment, as a V2Screen value.
 */
package com.squareup.checkoutflow.core.orderpayment

import shadow.com.squareup.workflow.legacy.V2Screen

data class CancelPaymentDialogScreen(
  val keepPayment: () -> Unit,
  val dropPayment: () -> Unit
) : V2Screen
