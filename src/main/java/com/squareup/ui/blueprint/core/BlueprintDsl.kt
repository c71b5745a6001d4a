/*
 * Each builder makes a block with fresh params from createBlockParams, runs the caller's lambda on
 * it so the lambda can add children, and then passes the finished block to the context's add. A
 * block therefore reaches its parent only once all of its children have been added.
 */
package com.squareup.ui.blueprint.core

import com.squareup.ui.resources.DimenModel
import com.squareup.ui.resources.dp

fun <P> BlueprintContext<P>.horizontal(block: HorizontalBlock<P>.() -> Unit) {
  HorizontalBlock<P>(createBlockParams()).also(block).run(this::add)
}

fun <P> BlueprintContext<P>.vertical(block: VerticalBlock<P>.() -> Unit) {
  VerticalBlock<P>(createBlockParams()).also(block).run(this::add)
}

fun <P> BlueprintContext<P>.spreadHorizontal(block: SpreadHorizontalBlock<P>.() -> Unit) {
  SpreadHorizontalBlock<P>(createBlockParams()).also(block).run(this::add)
}

fun <P> BlueprintContext<P>.spreadVertical(block: SpreadVerticalBlock<P>.() -> Unit) {
  SpreadVerticalBlock<P>(createBlockParams()).also(block).run(this::add)
}

fun <P> BlueprintContext<P>.inset(
  horizontalInset: DimenModel = 0.dp,
  verticalInset: DimenModel = 0.dp,
  block: InsetBlock<P>.() -> Unit
) {
  InsetBlock<P>(
    params = createBlockParams(),
    horizontal = horizontalInset,
    vertical = verticalInset
  ).also(block).run(this::add)
}

/**
 * Changes the block's existing params in place and returns that same object, so no new params are
 * created.
 */
fun <P> Block<P>.params(block: P.() -> Unit): P = params.apply(block)

fun <P> BlueprintContext<P>.center(
  params: P.() -> Unit = {},
  type: CenterBlock.Type = CenterBlock.Type.BOTH,
  block: CenterBlock<P>.() -> Unit
) {
  // The params lambda runs on the new params before the CenterBlock is built, so the block is
  // created with its final params.
  CenterBlock<P>(createBlockParams().apply(params), type)
      .also(block)
      .run(::add)
}
