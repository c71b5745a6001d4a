/*
 * Adds a hairline model to the current context, horizontal or vertical, with params from
 * createParams.
 */
package com.squareup.mosaic.components

import com.squareup.ui.mosaic.core.UiModelContext

fun <P> UiModelContext<P>.horizontalHairline() {
  add(HairlineUiModel(createParams(), isHorizontal = true))
}

fun <P> UiModelContext<P>.verticalHairline() {
  add(HairlineUiModel(createParams(), isHorizontal = false))
}
