/*
 * Creates a RowUiModel from createParams(), lets block configure it, then adds it to this context.
 */
@file:JvmName("RowUiModelKt")

package com.squareup.mosaic.components

import com.squareup.ui.mosaic.core.UiModelContext

fun <P> UiModelContext<P>.row(block: RowUiModel<P>.() -> Unit) {
  val model = RowUiModel(params = createParams())
  model.block()
  add(model)
}
