/*
 * Display values for one completed tender: client id, amount, short message and tender-type glyph.
 */
package com.squareup.checkoutflow.separatetender

import com.squareup.glyph.GlyphTypeface
import com.squareup.protos.common.Money

data class SeparateTenderCompletedTenderData(
  val clientId: String,
  val amount: Money,
  val shortTenderMessage: String,
  val tenderTypeGlyph: GlyphTypeface.Glyph
)
