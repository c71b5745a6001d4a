/*
 * Wraps exactly one child block and surrounds it with inset margins during layout. Every layout
 * call is forwarded to the child, with the start or top inset added to the margins going in and
 * the end or bottom inset added to the margins coming back out. A per-side inset falls back to the
 * horizontal or vertical inset when it is null. The child must be set through add before any
 * layout call.
 */
package com.squareup.ui.blueprint.core

import com.squareup.ui.blueprint.core.mosaic.MosaicUpdateContext
import com.squareup.ui.resources.DimenModel

data class InsetBlock<P>(
  override val params: P,
  var horizontalInset: DimenModel,
  var verticalInset: DimenModel,
  var startInset: DimenModel? = null,
  var endInset: DimenModel? = null,
  var topInset: DimenModel? = null,
  var bottomInset: DimenModel? = null,
  private var initialElement: Block<Unit>? = null
) : Block<P>(), BlueprintContext<Unit> {

  /**
   * Throws NullPointerException if add was never called.
   */
  val element: Block<Unit>
    get() = initialElement!!

  // The single child carries no params of its own.
  override fun createBlockParams() {}

  /**
   * Example: startInset null and horizontalInset 8.dp resolve to 8.dp, while endInset 4.dp
   * overrides it.
   */
  private val concreteStartInset get() = startInset ?: horizontalInset
  private val concreteEndInset get() = endInset ?: horizontalInset

  private val concreteTopInset get() = topInset ?: verticalInset
  private val concreteBottomInset get() = bottomInset ?: verticalInset

  override fun isSameLayoutAs(block: Block<*>): Boolean {
    if (!super.isSameLayoutAs(block)) return false

    val other = block as InsetBlock<*>
    return horizontalInset == other.horizontalInset &&
        verticalInset == other.verticalInset &&
        startInset == other.startInset &&
        endInset == other.endInset &&
        topInset == other.topInset &&
        bottomInset == other.bottomInset &&
        element.isSameLayoutAs(other.element)
  }

  override fun add(element: Block<Unit>) {
    // A second call replaces the earlier child instead of adding another.
    initialElement = element
  }

  override fun buildViews(
    updateContext: MosaicUpdateContext,
    width: Int,
    height: Int
  ) {
    element.buildViews(updateContext, width, height)
  }

  // <editor-fold desc="Rendering implementation">
  override val dependableHorizontally: Boolean get() = element.dependableHorizontally
  override val dependableVertically: Boolean get() = element.dependableVertically

  /**
   * The child sees the start inset as extra leading margin, and the end inset is added to the
   * margins it returns, so the next sibling sits that far past its end.
   */
  override fun connectHorizontally(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: HorizontalAlign
  ) = element.connectHorizontally(
      context, previousIds.withExtraMargin(concreteStartInset.toOffset(context)), align
  ).withExtraMargin(concreteEndInset.toOffset(context))

  override fun connectVertically(
    context: UpdateContext,
    previousIds: IdsAndMargins,
    align: VerticalAlign
  ) = element.connectVertically(
      context, previousIds.withExtraMargin(concreteTopInset.toOffset(context)), align
  ).withExtraMargin(concreteBottomInset.toOffset(context))

  /**
   * Example: previousMargin 4 and start inset 8 hand the child 12, and the end inset is added to
   * its returned trailing margin.
   */
  override fun chainHorizontally(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ) =
    element.chainHorizontally(context, chainInfo, previousMargin + concreteStartInset.toOffset(context)) +
        concreteEndInset.toOffset(context)

  override fun chainVertically(
    context: UpdateContext,
    chainInfo: ChainInfo,
    previousMargin: Int
  ) =
    element.chainVertically(context, chainInfo, previousMargin + concreteTopInset.toOffset(context)) +
        concreteBottomInset.toOffset(context)

  /**
   * Only the leading inset applies here, since these ids anchor the top edge.
   */
  override fun topIds(context: UpdateContext) =
    element.topIds(context).withExtraMargin(concreteTopInset.toOffset(context))

  override fun startIds(context: UpdateContext) =
    element.startIds(context).withExtraMargin(concreteStartInset.toOffset(context))

  // </editor-fold>

  private fun DimenModel.toOffset(updateContext: UpdateContext): Int {
    // Dimensions are resolved against the ConstraintLayout's Android Context.
    val context = updateContext.constraintLayout.context
    return toOffset(context)
  }
}
