/*
 * Drawable provider that builds each drawable by creating a new ref for this model and binding it.
 */
package com.squareup.ui.mosaic.core

import android.content.Context
import android.graphics.drawable.Drawable
import com.squareup.ui.resources.DrawableProvider

abstract class DrawableModel : DrawableProvider {
  final override fun toDrawable(context: Context): Drawable = toDrawableRef(context).drawable

  abstract fun createDrawableRef(context: Context): DrawableRef<*, *>
}
