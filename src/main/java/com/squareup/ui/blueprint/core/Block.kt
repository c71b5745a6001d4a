package com.squareup.ui.blueprint.core

import android.content.Context
import androidx.annotation.DimenRes
import com.squareup.ui.blueprint.core.mosaic.MosaicUpdateContext
import com.squareup.ui.mosaic.core.Debuggable
import com.squareup.ui.resources.DimenModel
import com.squareup.ui.resources.ResourceDimen

/**
 * A `Block` is a section of mosaic code that knows how to describe itself to the mosaic rendering
 * engine.
 */
abstract class Block<P> : Debuggable {

  abstract val params: P

  abstract val dependableVertically: Boolean

  abstract val dependableHorizontally: Boolean

  open fun isSameLayoutAs(block: Block<*>): Boolean {
    // Two blocks have the same layout only when they are the same concrete class and their params
    // are equal. Subclasses holding nested blocks must also compare those.
    return block.javaClass == this.javaClass && block.params == this.params
  }

  override fun check(): String? = null

  /**
   * Defaults to the bare class name. No params or children are included.
   */
  override fun debugString(context: Context): String = javaClass.simpleName

  /** Optional. Returns blocks that are nested within this block. */
  open fun children(): Sequence<Block<*>> = emptySequence()

  /**
   * Passes each block from children() to the callback. By default there are none.
   */
  override fun forDebuggableChildren(block: (Debuggable) -> Unit) {
    children().forEach { block(it) }
  }

  /**
   * Do whatever construction of views is necessary without worrying about anything needed to
   * position them.
   *
   * [width] & [height] are the proposed dimensions of the views.
   */
  abstract fun buildViews(updateContext: MosaicUpdateContext, width: Int, height: Int)

  //region Horizontal axis control

  abstract fun connectHorizontally(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: HorizontalAlign
  ): IdsAndMargins

  abstract fun startIds(context: UpdateContext): IdsAndMargins

  abstract fun chainHorizontally(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int

  //endregion

  //region Vertical axis control

  abstract fun connectVertically(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: VerticalAlign
  ): IdsAndMargins

  abstract fun topIds(context: UpdateContext): IdsAndMargins

  abstract fun chainVertically(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ): Int

  //endregion
}

/**
 * Only wraps the resource id. Nothing is resolved against a Context here.
 */
fun Block<*>.dimen(@DimenRes id: Int): DimenModel = ResourceDimen(id)
