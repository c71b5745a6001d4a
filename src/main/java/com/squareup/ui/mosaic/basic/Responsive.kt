/*
 * Builder helpers: responsive adds a model whose content sees its laid-out size, measure lets a
 * block register Measured sub-blocks first, and place emits a Measured block's models into this
 * context.
 */
package com.squareup.ui.mosaic.basic

import com.squareup.ui.mosaic.core.UiModelContext

public fun <P : Any?> UiModelContext<P>.responsive(
  block: UiModelContext<Unit>.(ResponsiveState) -> Unit
) {
  val externalModel = ResponsiveModel(createParams())
  externalModel.content(block)
  add(externalModel)
}

public fun <P : Any?> UiModelContext<P>.measure(
  block: ResponsiveModel<P>.() -> Unit
) {
  val externalModel = ResponsiveModel(createParams())
  externalModel.block()
  add(externalModel)
}

/** Adds the models built by the block of [measured] to this context. */
public fun <P : Any?> UiModelContext<P>.place(measured: ResponsiveModel.Measured) {
  measured.block(this)
}
