/*
 * Creates a SpinnerGlyphUiModel from createParams(), which starts spinning, unanimated and dark.
 * It then applies block and adds the model to this context.
 */
@file:JvmName("SpinnerGlyphUiModelKt")

package com.squareup.mosaic.components

import com.squareup.ui.mosaic.core.UiModelContext

fun <P> UiModelContext<P>.spinnerGlyph(block: SpinnerGlyphUiModel<P>.() -> Unit) {
  val model = SpinnerGlyphUiModel(params = createParams())
  model.block()
  add(model)
}
