@file:JvmName("TintedDrawableModelKt")

package com.squareup.ui.mosaic.core

import com.squareup.ui.resources.ColorModel

import kotlin.Unit

/**
 * Adds a [TintedDrawableModel] tinted with [color], wrapping the drawable that [block] adds.
 */
fun DrawableModelContext.tinted(
  color: ColorModel,
  block: DrawableModelContext.() -> Unit
) {
  val tintedDrawable = TintedDrawableModel(color = color)
  // The block runs against the tinted model, so its adds set the wrapped drawable before the
  // wrapper itself is added.
  tintedDrawable.block()
  add(tintedDrawable)
}
