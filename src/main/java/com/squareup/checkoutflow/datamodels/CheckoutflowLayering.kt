package com.squareup.checkoutflow.datamodels

import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * Holds an optional [V2Screen] for the main, modal and buyer-facing display regions.
 */
class CheckoutflowLayering(
  val main: V2Screen?,
  val modal: V2Screen?,
  val buyerFacingDisplay: V2Screen?,
  val persistent: Boolean = false
) {
  companion object {
    /**
     * Only the main region is set. Modal and buyer-facing display are null, and persistent stays
     * false.
     */
    fun onlyScreen(main: V2Screen): CheckoutflowLayering {
      return CheckoutflowLayering(main = main, modal = null, buyerFacingDisplay = null)
    }
  }
}
