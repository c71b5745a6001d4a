package com.squareup.ui.mosaic.core

import android.content.Context
import android.graphics.Color

import com.squareup.ui.resources.ColorModel
import com.squareup.ui.resources.FixedColorModel

/**
 * Simple tinted wrapper for a drawable.
 */
data class TintedDrawableModel(
  var color: ColorModel = FixedColorModel(Color.TRANSPARENT),
  /** The tinted wrapped drawable. */
  internal var subModel: DrawableModel? = null
) : DrawableModel(), DrawableModelContext {

  /**
   * subModel stays null if nothing was added.
   */
  override fun createDrawableRef(context: Context): DrawableRef<*, *> = TintedDrawableRef(context)

  /** Sets the drawable to be tinted. */
  override fun add(model: DrawableModel) {
    // Only one drawable is wrapped; a later add replaces the earlier one.
    this.subModel = model
  }
}
