package com.squareup.ui.mosaic.core

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

/**
 * Represents a drawable that will be constructed from a drawable resource id and a
 * theme built from a style reference.
 *
 * @see styled
 */
data class StyledDrawableModel(
  @DrawableRes var drawableId: Int = NO_DRAWABLE,
  @StyleRes var styleId: Int = NO_DRAWABLE
) : DrawableModel() {
  /**
   * Both ids default to NO_DRAWABLE until they are set.
   */
  override fun createDrawableRef(context: Context): DrawableRef<*, *> =
    StyledDrawableRef(context)
}
