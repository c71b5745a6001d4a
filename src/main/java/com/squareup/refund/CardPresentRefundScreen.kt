/*
 * Immutable render state for the card-present refund screen: a glyph, four text models and a
 * back-press callback, used as a legacy workflow V2Screen.
 */
package com.squareup.refund

import com.squareup.glyph.GlyphTypeface
import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen

data class CardPresentRefundScreen(
  val glyph: GlyphTypeface.Glyph,
  val title: TextModel<CharSequence>,
  val message: TextModel<CharSequence>,
  val refundAmount: TextModel<CharSequence>,
  val amount: TextModel<CharSequence>,
  val onBackPressed: () -> Unit
) : V2Screen
