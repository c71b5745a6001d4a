/*
 * Describes a resized wrapper around one child drawable model, drawn through a
 * ResizeDrawableViewRef. It is also a DrawableModelContext, so builders called inside its block
 * store their model as the child. Width and height fall back to size when they are unset.
 */
package com.squareup.mosaic.drawables

import android.content.Context
import com.squareup.ui.mosaic.core.DrawableModel
import com.squareup.ui.mosaic.core.DrawableModelContext
import com.squareup.ui.mosaic.core.DrawableRef
import com.squareup.ui.resources.DimenModel

data class ResizeDrawableModel @PublishedApi internal constructor(
  var size: DimenModel? = null,
  var width: DimenModel? = null,
  var height: DimenModel? = null,

  // Becomes non-null when add(drawableModel) is called via DrawableModelContext interface.
  @set:Suppress("unused") internal var subModel: DrawableModel? = null
) : DrawableModel(), DrawableModelContext {
  override fun createDrawableRef(context: Context): DrawableRef<*, *> =
      ResizeDrawableViewRef(context)

  /**
   * Each call overwrites the last, so only the final model added is kept.
   */
  override fun add(model: DrawableModel) {
    subModel = model
  }

  /**
   * Width wins over size: with size 24dp and height 32dp, width resolves to 24dp and height to
   * 32dp. Both unset throws IllegalArgumentException.
   */
  internal fun getEffectiveWidth(): DimenModel {
    return width ?: size ?: throw IllegalArgumentException("Set width or size.")
  }

  internal fun getEffectiveHeight(): DimenModel {
    return height ?: size ?: throw IllegalArgumentException("Set height or size.")
  }
}
