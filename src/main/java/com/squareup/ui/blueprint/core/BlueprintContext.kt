package com.squareup.ui.blueprint.core

import com.squareup.ui.blueprint.core.mosaic.MosaicBlock
import com.squareup.ui.blueprint.core.mosaic.MosaicUpdateContext.MosaicItemParams
import com.squareup.ui.mosaic.core.UiModel
import com.squareup.ui.mosaic.core.UiModelContext

/**
 * Mosaic [UiModelContext] that constructs a [Block] from the dsl lambdas.
 */
interface BlueprintContext<P> : UiModelContext<MosaicItemParams> {
  fun createBlockParams(): P

  override fun createParams(): MosaicItemParams = MosaicItemParams(0)

  fun add(element: Block<P>)

  /**
   * By default we wrap any model that hasn't otherwise been emitted as a [MosaicBlock].
   */
  override fun add(model: UiModel<MosaicItemParams>) {
    // A bare model gets a fresh MosaicBlock with new block params, so everything reaching
    // add(Block) is a Block.
    MosaicBlock<P>(
        params = createBlockParams(),
        connectInTreeHierarchy = true,
        takeModifiers = true
    ).also { it.add(model) }.run(this::add)
  }

  /**
   * Forwards unchanged to add(Block).
   */
  fun someOtherFunction(element: Block<P>) {
    add(element)
  }
}
