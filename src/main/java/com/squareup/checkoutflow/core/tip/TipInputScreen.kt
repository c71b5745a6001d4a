/*
 * Immutable rendering for the custom-tip screen, holding the currency and amounts used for
 * scrubbing and the percentage hint, the buyer-facing text, the current input, and callbacks for
 * leaving or confirming.
 */
package com.squareup.checkoutflow.core.tip

import com.squareup.protos.common.CurrencyCode
import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel
import java.util.Locale
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey
import shadow.com.squareup.workflow.text.WorkflowEditableText

data class TipInputScreen(
  val currencyCode: CurrencyCode,
  val totalAmount: Money,
  val customTipMaxMoney: Money,
  // Locale to use when rendering this screen.
  val buyerLocale: Locale,
  val title: TextModel<CharSequence>,
  val subtitle: TextModel<CharSequence>?,
  val tipInput: WorkflowEditableText,
  val onExitCustomClicked: () -> Unit,
  val onInformationEntered: () -> Unit
) : V2Screen {

  /**
   * KEY identifies this screen type to the legacy workflow screen system.
   */
  companion object {
    val KEY = TipInputScreen::class.asLegacyScreenKey()
  }
}
