package com.squareup.ui.mosaic.core

import android.content.Context

import androidx.annotation.DrawableRes

/**
 * A drawable loaded from a drawable resource id.
 */
data class SimpleDrawableModel(@DrawableRes var resId: Int = 0) : DrawableModel() {
  /**
   * Returns a fresh ref holding only the context; the model is supplied when the drawable is
   * created.
   */
  override fun createDrawableRef(context: Context): DrawableRef<*, *> = SimpleDrawableRef(context)
}
