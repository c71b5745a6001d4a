/*
 * Holds an icon button's state: drawable, tooltip text, enabled flag and click handler. The fields
 * are mutable so a builder block can set them, and the model creates an IconButtonViewRef to
 * render itself.
 */
package com.squareup.mosaic.components

import android.content.Context
import android.widget.ImageView
import com.squareup.ui.mosaic.core.DrawableModel
import com.squareup.ui.mosaic.core.DrawableModelContext
import com.squareup.ui.mosaic.core.StandardUiModel
import com.squareup.ui.mosaic.core.ViewRef
import com.squareup.ui.resources.TextModel

data class IconButtonUiModel<P: Any?>(
  override val params: P,
  var drawable: DrawableModel? = null,
  var tooltip: TextModel<CharSequence>? = null,
  var isEnabled: Boolean = true,
  var onClick: (() -> Unit)? = null,
) : StandardUiModel<ImageView, P>(), DrawableModelContext {
  override fun createViewRef(context: Context): ViewRef<*, *> {
    return IconButtonViewRef(context)
  }

  /**
   * Drawable builders run inside the block land here; a later call replaces an earlier drawable.
   */
  override fun add(model: DrawableModel) {
    drawable = model
  }
}
