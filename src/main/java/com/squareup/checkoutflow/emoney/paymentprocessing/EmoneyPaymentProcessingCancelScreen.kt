package com.squareup.checkoutflow.emoney.paymentprocessing

import shadow.com.squareup.workflow.legacy.V2Screen

/** Displays an "are you sure you want to cancel the transaction" dialog.  */
data class EmoneyPaymentProcessingCancelScreen(
  val onDiscard: (Unit) -> Unit,
  val onKeep: (Unit) -> Unit
) : V2Screen
