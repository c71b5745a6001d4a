/*
 * Context that accepts exactly one drawable model and exposes it afterwards.
 */
package com.squareup.ui.mosaic.core

internal class OneDrawableModelContext : DrawableModelContext {
  private var drawableModel: DrawableModel? = null
  /**
   * Reading before add throws IllegalArgumentException.
   */
  val model: DrawableModel
    get() =
      drawableModel
          ?: throw IllegalArgumentException("${OneDrawableModelContext::class.java.simpleName} not initialized")

  override fun add(model: DrawableModel) {
    // A second add throws instead of replacing the first model.
    when (drawableModel) {
      null -> drawableModel = model
      else -> throw IllegalArgumentException(
          "Cannot add a second drawable to a + ${OneDrawableModelContext::class.java.simpleName}"
      )
    }
  }
}
