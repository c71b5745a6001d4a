/*
 * Runs the block on a fresh ResizeDrawableModel, where it may add a child, then adds the model to
 * the outer context.
 */
package com.squareup.mosaic.drawables

import com.squareup.ui.mosaic.core.DrawableModelContext

inline fun DrawableModelContext.resize(block: ResizeDrawableModel.() -> Unit) {
  val resizeDrawableModel = ResizeDrawableModel()
  resizeDrawableModel.block()
  add(resizeDrawableModel)
}
