package com.squareup.ui.resources

import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * Represents a color to be applied to a UI element. Implementations may depend
 * on a [Context] to retrieve color resources, theme attributes, or perform
 * theme-aware lookups.
 */
interface ColorModel : Parcelable {
  fun toColorStateList(context: Context): ColorStateList
  /**
   * The default returns only the list's default color, so state-specific colors are never
   * consulted.
   */
  @ColorInt fun toColor(context: Context): Int {
    return toColorStateList(context).defaultColor
  }
}
