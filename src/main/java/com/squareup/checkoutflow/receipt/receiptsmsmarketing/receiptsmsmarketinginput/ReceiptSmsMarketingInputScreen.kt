/*
 * Immutable rendering for the SMS marketing phone-number input step, carrying display text, the
 * buyer's locale and the view's callbacks.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing.receiptsmsmarketinginput

import java.util.Locale
import shadow.com.squareup.workflow.legacy.V2Screen

data class ReceiptSmsMarketingInputScreen(
  val businessName: String,
  val terms: String,
  val buyerLocale: Locale,
  val onSendClicked: (String) -> Unit,
  val onBackPressed: () -> Unit,
  val onExitInputClicked: () -> Unit
) : V2Screen
