/*
 * Holds the drawable for a plain image and creates an ImageViewRef to render it. Drawable builders
 * run in the context fill it through add, which overwrites any earlier value.
 */
package com.squareup.mosaic.components

import android.content.Context
import android.widget.ImageView
import com.squareup.ui.mosaic.core.DrawableModel
import com.squareup.ui.mosaic.core.DrawableModelContext
import com.squareup.ui.mosaic.core.StandardUiModel
import com.squareup.ui.mosaic.core.ViewRef

data class ImageUiModel<P: Any?>(
  override val params: P,
  private var _drawable: DrawableModel? = null
) : StandardUiModel<ImageView, P>(), DrawableModelContext {
  /**
   * Reading this before a drawable is set throws IllegalStateException from checkNotNull.
   */
  var drawable: DrawableModel
    get() = checkNotNull(_drawable)
    set(value) {
      _drawable = value
    }

  override fun createViewRef(context: Context): ViewRef<*, *> {
    return ImageViewRef(context)
  }

  override fun add(model: DrawableModel) {
    drawable = model
  }
}
