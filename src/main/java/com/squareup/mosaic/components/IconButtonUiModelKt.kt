/*
 * Builds an icon button model, runs block on it, then adds it.
 */
package com.squareup.mosaic.components

import com.squareup.ui.mosaic.core.UiModelContext

fun <P> UiModelContext<P>.iconButton(block: (IconButtonUiModel<P>.() -> Unit)) {
  add(IconButtonUiModel<P>(params = createParams()).apply(block))
}
