package com.squareup.mosaic.components

import com.squareup.ui.mosaic.core.UiModelContext

/**
 * An image component that includes just an image.
 */
fun <P> UiModelContext<P>.image(block: (ImageUiModel<P>.() -> Unit)) {
  // The block must add a drawable, or binding the image later throws.
  add(ImageUiModel<P>(params = createParams()).apply(block))
}
