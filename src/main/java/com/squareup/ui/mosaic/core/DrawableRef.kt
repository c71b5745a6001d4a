/*
 * Holds one drawable for a drawable model: the first bind creates it, and later binds only record
 * the new model unless a subclass overrides doBind.
 */
package com.squareup.ui.mosaic.core

import android.graphics.drawable.Drawable

abstract class DrawableRef<in M : DrawableModel, D : Drawable> {
  private var model: M? = null

  lateinit var drawable: D
    private set

  fun bind(newModel: M) {
    doBind(model, newModel)
    model = newModel
  }

  open fun doBind(
    oldModel: M?,
    newModel: M
  ) {
    if (oldModel == null) drawable = createDrawable(newModel)
  }

  /**
   * A ref with no model accepts anything; otherwise the new model must be the same class and pass
   * canUpdateTo.
   */
  fun canAccept(newModel: DrawableModel): Boolean {
    val m = model

    return when {
      m == null -> true
      else -> newModel::class == m::class &&
          @Suppress("UNCHECKED_CAST")
          canUpdateTo(m, newModel as M)
    }
  }

  protected open fun canUpdateTo(
    currentModel: M,
    newModel: M
  ) = true

  abstract fun createDrawable(model: M): D
}
