/*
 * Runs a builder block against a shared context and returns the last model it added.
 */
package com.squareup.ui.mosaic.core

object DrawableModels {

  @PublishedApi internal val context = object : DrawableModelContext {
    override fun add(model: DrawableModel) {
      currentModel = model
    }
  }
  @PublishedApi internal var currentModel: DrawableModel? = null

  fun drawable(block: (context: DrawableModelContext) -> Unit): DrawableModel {
    block(context)
    // Throws when nothing was added; clears the slot for the next call.
    return currentModel!!.also { currentModel = null }
  }
}
