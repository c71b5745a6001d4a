/*
 * Immutable screen data for manual card entry: the display texts, the country code, and the
 * callbacks the view invokes on charge or on back.
 */
package com.squareup.checkoutflow.core.manualcardentry

import com.squareup.CountryCode
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.Card
import shadow.com.squareup.workflow.legacy.V2Screen

data class ManualCardEntryScreen(
  val title: TextModel<CharSequence>,
  val hint: TextModel<CharSequence>,
  val linkSpanData: TextModel<CharSequence>,
  val countryCode: CountryCode,
  val onChargeClicked: (Card) -> Unit,
  val onBack: () -> Unit
) : V2Screen
