/*
 * Cancel-tender screen carrying callbacks for confirming or declining the cancellation.
 */
package com.squareup.checkoutflow.separatetender

import shadow.com.squareup.workflow.legacy.V2Screen

data class SeparateTenderCancelScreenData(
  val onConfirmedCancelTender: () -> Unit,
  val onCanceledCancelTender: () -> Unit
) : V2Screen
