package com.squareup.ui.buyer

import com.squareup.ui.resources.TextModel

/**
 * Tip and total text for the buyer flow, each as a default form and a buyer-locale form.
 */
interface FormattedTotalProvider {
  /**
   * The formatted amount due with auto gratuity and/or tip, or null when there is neither.
   */
  val formattedAmountDueAutoGratuityAndTip: TextModel<CharSequence>?

  /**
   * The formatted amount due with auto gratuity and/or tip, or null when there is neither.
   * Uses the buyer language override's locale.
   */
  val buyerFormattedAmountDueAutoGratuityAndTip: TextModel<CharSequence>?

  /** The total amount combining the tender amount + tip. */
  val formattedTotalAmount: TextModel<CharSequence>

  /**
   * The total amount combining the tender amount + tip.
   * Uses the buyer language override's locale.
   */
  val buyerFormattedTotalAmount: TextModel<CharSequence>
}
