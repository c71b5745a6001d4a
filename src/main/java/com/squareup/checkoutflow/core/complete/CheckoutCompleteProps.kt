/*
 * Immutable input for the checkout-complete screen, bundling the buyer locale, action bar and
 * glyph text, an optional auto-complete timeout and flags for which controls appear; as data
 * classes, instances compare by value and support copy.
 */
package com.squareup.checkoutflow.core.complete

import com.squareup.ui.resources.TextModel
import com.squareup.util.LocaleTextModel
import java.util.Locale

data class CheckoutCompleteProps(
  val buyerLocale: Locale,
  val actionBarData: ActionBarData,
  val glyphData: GlyphData,
  val autoCompleteTimeout: Long?,
  val isPaymentComplete: Boolean,
  val showLanguageSelection: Boolean,
  val showCustomerButton: Boolean,
  val hasCustomerForPayment: Boolean,
  val showAddCardButton: Boolean,
  val canClickAnywhereToContinue: Boolean
) {
  /**
   * Title and subtitle are LocaleTextModel while displayName is a plain TextModel; only the title
   * is required.
   */
  data class ActionBarData(
    val actionBarTitle: LocaleTextModel<CharSequence>,
    val actionBarSubtitle: LocaleTextModel<CharSequence>?,
    val displayName: TextModel<CharSequence>?
  )

  /**
   * The glyph always has a title, but its message may be null.
   */
  data class GlyphData(val glyphTitle: TextModel<CharSequence>, val glyphMessage: TextModel<CharSequence>?)
}
