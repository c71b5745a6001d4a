/*
 * Builds a Drawable for a StyledDrawableModel by resolving drawableId against a new theme that has
 * styleId applied.
 */
package com.squareup.ui.mosaic.core

import android.content.Context
import android.graphics.drawable.Drawable

import com.squareup.ui.drawables.getCustomDrawable

/** [StyledDrawableModel] implementation. */
class StyledDrawableRef(val context: Context) : ImmutableDrawableRef<StyledDrawableModel, Drawable>() {
  override fun createDrawable(model: StyledDrawableModel): Drawable {
    // A fresh theme on each call leaves the context's own theme unchanged.
    val theme = context.resources.newTheme()
    theme.applyStyle(model.styleId, true)
    return context.getCustomDrawable(
        model.drawableId,
        theme)
  }
}
