/*
 * A TextAppearanceSpan that also applies a color and typeface from a SquareTextAppearance loaded
 * from the same style.
 */
package com.squareup.noho

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextPaint
import android.text.style.TextAppearanceSpan

import androidx.annotation.StyleRes

import com.squareup.marketfont.MarketUtils
import com.squareup.ui.text.textappearance.SquareTextAppearance

class TextAppearanceSpanCompat(
  val context: Context,
  @StyleRes appearanceId: Int,
  private val colorList: ColorStateList? = null
) : TextAppearanceSpan(context, appearanceId) {
  /**
   * Evaluated on every access; an explicit color list overrides the appearance's text color.
   */
  private val effectiveColorList: ColorStateList?
      get() = colorList ?: appearance.textColor

  private val appearance = SquareTextAppearance.loadFromStyle(context, appearanceId)

  override fun updateDrawState(tp: TextPaint) {
    super.updateDrawState(tp)

    val colorList = effectiveColorList
    if (colorList != null) {
      // Picks the color for the paint's drawable state, falling back to the list's default color
      // when no state matches.
      tp.color = colorList.getColorForState(tp.drawableState, colorList.defaultColor)
    }
  }

  override fun updateMeasureState(p: TextPaint) {
    super.updateMeasureState(p)
    p.typeface = appearance.getTypeface(context)
    MarketUtils.configureOptimalPaintFlags(p)
  }
}
