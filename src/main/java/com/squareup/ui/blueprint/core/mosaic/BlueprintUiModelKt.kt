/*
 * Builder that creates a blueprint model from this context's params, runs the block to configure
 * it, then adds the model here.
 */
package com.squareup.ui.blueprint.core.mosaic

import com.squareup.ui.mosaic.core.UiModelContext

fun <P : Any> UiModelContext<P>.blueprint(
  extendHorizontally: Boolean = true,
  extendVertically: Boolean = true,
  block: BlueprintUiModel<P>.() -> Unit
) {
  val model = BlueprintUiModel(createParams(), extendHorizontally, extendVertically).apply(block)
  add(model)
}
