@file:JvmName("StyledDrawableKt")

package com.squareup.ui.mosaic.core

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

/**
 * Zero is never a valid resource id, so it marks a drawable or style that is not set.
 */
internal const val NO_DRAWABLE = 0

/**
 * Used to build a drawable that is inflated via resource id and themed with [styleId].
 */
fun DrawableModelContext.styled(@DrawableRes drawableId: Int, @StyleRes styleId: Int) {
  add(StyledDrawableModel(drawableId = drawableId, styleId = styleId))
}
