/*
 * Lets one Mosaic UiModel sit inside a blueprint as a view block. The builder's add call stores
 * the model, and building the view hands it to the update context with the width and height the
 * layout passes in. The block's id, debug text and debuggable children all come from that stored
 * model.
 */
package com.squareup.ui.blueprint.core.mosaic

import android.content.Context
import com.squareup.ui.blueprint.core.Block
import com.squareup.ui.blueprint.core.ViewBlock
import com.squareup.ui.mosaic.core.Debuggable
import com.squareup.ui.mosaic.core.UiModel
import com.squareup.ui.mosaic.core.UiModelContext

/**
 * Wraps a UiModel so it can be used as a Block.
 */
class MosaicBlock<P : Any> @PublishedApi internal constructor(
  override val params: P,
  override var wrapHorizontally: Boolean,
  override var wrapVertically: Boolean
) : ViewBlock<P>(), UiModelContext<MosaicUpdateContext.MosaicItemParams> {

  /**
   * Set by add. Reading id, building the view or debugging before a model is added throws.
   */
  private lateinit var model: UiModel<MosaicUpdateContext.MosaicItemParams>

  override val id get() = model.params.viewId

  override fun isSameLayoutAs(block: Block<*>): Boolean {
    if (!super.isSameLayoutAs(block)) return false
    // Beyond the inherited comparison, layouts match only when both wrap flags are equal. The cast
    // throws if block is not a MosaicBlock.
    val other = block as MosaicBlock<*>

    return this.wrapHorizontally == other.wrapHorizontally
        && this.wrapVertically == other.wrapVertically
  }

  override fun buildView(
    updateContext: MosaicUpdateContext,
    width: Int,
    height: Int
  ) {
    updateContext.addModel(model, width, height)
  }

  //region UiModelContext
  override fun createParams() = MosaicUpdateContext.MosaicItemParams(0)

  override fun add(model: UiModel<MosaicUpdateContext.MosaicItemParams>) {
    this.model = model
  }

  override fun debugString(context: Context) = model.debugString(context)

  override fun forDebuggableChildren(block: (Debuggable) -> Unit) = model.forDebuggableChildren(block)
  //endregion
}
