/*
 * Holds the text for the receipt screen's action bar; the subtitle and display name may be null.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.ui.resources.FixedText
import com.squareup.util.LocaleTextModel

data class ReceiptActionBarText(
  val title: LocaleTextModel<CharSequence>,
  val subtitle: LocaleTextModel<CharSequence>?,
  val displayName: FixedText<out CharSequence>?
)
