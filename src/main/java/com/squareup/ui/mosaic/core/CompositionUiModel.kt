/*
 * UI model whose generated sub-model is cached after first use.
 */
package com.squareup.ui.mosaic.core

abstract class CompositionUiModel<P : Any> : UiModel<P>() {
  internal var computed: UiModel<Unit>? = null
}
