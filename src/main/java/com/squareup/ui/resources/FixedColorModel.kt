package com.squareup.ui.resources

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import kotlinx.android.parcel.Parcelize

/** Represents a color that is fully defined upon creation. */
@Parcelize
data class FixedColorModel(@ColorInt val color: Int) : ColorModel {
  /**
   * Overridden to return the color directly instead of building a ColorStateList first.
   */
  override fun toColor(context: Context): Int = color
  override fun toColorStateList(context: Context): ColorStateList = ColorStateList.valueOf(color)
}
