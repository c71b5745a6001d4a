/*
 * Adds an AnimatedDrawableModel to the receiving context; loopAnimation has no default, so every
 * caller must pass it.
 */
package com.squareup.mosaic.drawables

import androidx.annotation.DrawableRes
import com.squareup.ui.mosaic.core.DrawableModelContext

inline fun DrawableModelContext.animatedResource(@DrawableRes drawableId: Int, loopAnimation: Boolean) {
  add(AnimatedDrawableModel(drawableId = drawableId, loopAnimation = loopAnimation))
}
