package com.squareup.ui.resources

import android.content.Context
import android.os.Parcelable

/**
 * Represents a dimension to be applied to a UI element. Implementations may depend on a [Context]
 * to retrieve dimension resources, theme attributes, or perform theme-aware lookups.
 */
interface DimenModel : Parcelable {
  fun toFloat(context: Context): Float
  /**
   * Offsets and sizes may round differently; FixedDimen truncates offsets and keeps sizes at least
   * 1.
   */
  fun toOffset(context: Context): Int
  fun toSize(context: Context): Int
}
