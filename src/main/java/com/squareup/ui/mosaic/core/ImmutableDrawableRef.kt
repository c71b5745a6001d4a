package com.squareup.ui.mosaic.core

import android.graphics.drawable.Drawable

/**
 * A [DrawableRef] that is immutable, so binding a different model will always replace it.
 */
abstract class ImmutableDrawableRef<M : DrawableModel, D : Drawable> : DrawableRef<M, D>() {
  final override fun doBind(oldModel: M?, newModel: M) {
    super.doBind(oldModel, newModel)
  }
  /**
   * Only an equal model is accepted, so any change builds a new drawable.
   */
  protected final override fun canUpdateTo(currentModel: M, newModel: M) = currentModel == newModel
}
