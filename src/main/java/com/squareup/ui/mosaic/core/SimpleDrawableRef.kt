/*
 * Builds a Drawable for a SimpleDrawableModel from its resId, using the context given at
 * construction.
 */
package com.squareup.ui.mosaic.core

import android.content.Context
import android.graphics.drawable.Drawable

import com.squareup.ui.drawables.getCustomDrawable

/** [SimpleDrawableModel] implementation. */
class SimpleDrawableRef(val context: Context) :
  ImmutableDrawableRef<SimpleDrawableModel, Drawable>() {
  /**
   * Only resId is read from the model.
   */
  override fun createDrawable(model: SimpleDrawableModel): Drawable =
    context.getCustomDrawable(model.resId)
}
