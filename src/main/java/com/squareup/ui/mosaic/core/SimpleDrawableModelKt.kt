@file:JvmName("SimpleDrawableModelKt")

package com.squareup.ui.mosaic.core

import androidx.annotation.DrawableRes

/**
 * Adds a [SimpleDrawableModel] for [resId].
 */
fun DrawableModelContext.simple(@DrawableRes resId: Int) {
  // In a TintedDrawableModel, this add replaces any drawable already set.
  add(SimpleDrawableModel(resId = resId))
}
