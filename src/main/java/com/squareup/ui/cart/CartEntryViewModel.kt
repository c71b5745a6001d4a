/*
 * Describes one cart row as immutable values: a required name, optional quantity, amount and sub
 * label, plus a drag flag and a background colour resource. Because these are data classes, models
 * with equal parts compare equal.
 */
package com.squareup.ui.cart

import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import com.squareup.glyph.GlyphTypeface
import com.squareup.marketfont.MarketFont
import com.squareup.sdk.reader.api.R

/**
 * Cart UI view model for displaying the name, quantity, amount, and other associated
 * labels of a cart entry.
 */
data class CartEntryViewModel(
  val name: Name,
  val quantity: Quantity?,
  val amount: Amount?,
  val subLabel: SubLabel?,
  val dragAllowed: Boolean = false,
  @ColorRes val backgroundColor: Int = R.color.marin_window_background
) {

  data class Name(
    val label: CharSequence,
    val color: ColorStateList,
    val weight: MarketFont.Weight,
    val enabled: Boolean
  )

  data class Quantity(val label: CharSequence, val color: ColorStateList)

  /**
   * Glyph and glyphColor are both nullable, so an amount can have no glyph.
   */
  data class Amount(
    val label: CharSequence,
    val color: ColorStateList,
    val enabled: Boolean,
    val weight: MarketFont.Weight,
    val glyph: GlyphTypeface.Glyph?,
    val glyphColor: ColorStateList?
  )

  data class SubLabel(
    val value: SubLabelValue,
    val labelSize: Float,
    val enabled: Boolean
  )

  /**
   * Sub label text is either one fixed string or a list of name/value pairs.
   */
  sealed class SubLabelValue {
    data class Ellipsized(val nameValuePairs: List<NameValuePair>): SubLabelValue()

    data class Static(val value: CharSequence): SubLabelValue()
  }
}
