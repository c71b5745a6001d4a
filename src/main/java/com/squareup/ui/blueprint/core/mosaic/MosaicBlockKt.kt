/*
 * Deprecated builder that wraps the block's model in a MosaicBlock with the given wrap flags and
 * adds it to this context.
 */
package com.squareup.ui.blueprint.core.mosaic

import com.squareup.ui.blueprint.core.BlueprintContext

@Deprecated("You don't need to use model {} anymore", replaceWith = ReplaceWith("block"))
inline fun <P : Any> BlueprintContext<P>.model(
  wrapHorizontally: Boolean = true,
  wrapVertically: Boolean = true,
  block: MosaicBlock<P>.() -> Unit
) {
  // @PublishedApi lets this public inline function call the internal constructor.
  val model = MosaicBlock(createBlockParams(), wrapHorizontally, wrapVertically).apply(block)
  add(model)
}
